/*
 * Builds MainActivity in Robolectric, takes the WebViewClient it installed from the WebView's
 * shadow, and calls that client's hooks directly with hand-built requests. The tests check the
 * loaded URL and the JavaScript setting, that ad URLs get an empty body while other URLs get null,
 * and that the ad-block script runs only after onPageFinished.
 */
package com.solredex.app

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own freshly set-up
     * activity.
     */
    private val webView = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .findViewById<WebView>(R.id.webView)
    private val client = shadowOf(webView).webViewClient

    /** A GET request from the page, as the WebView hands it to its client. */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun loadsSiteWithJavaScript() {
        assertEquals("https://solredex.sbs/", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
    }

    @Test
    fun answersAdRequestsWithEmptyResponse() {
        for (ad in listOf("https://securepubads.doubleclick.net/tag.js", "https://example.com/js/adsbygoogle.js")) {
            // A read() of -1 means the body is empty, and the URL is the failure message.
            assertEquals(ad, -1, client.shouldInterceptRequest(webView, request(ad))!!.data.read())
        }
        for (url in listOf("https://solredex.sbs/page", "https://cdnjs.cloudflare.com/lib.js", "https://cdn.example.com/v.mp4")) {
            // Null sends the request to the network.
            assertNull(url, client.shouldInterceptRequest(webView, request(url)))
        }
    }

    @Test
    fun hidesAdElementsOncePageFinished() {
        // Setup evaluates nothing, so the script waits for the page-finished hook.
        assertNull(shadowOf(webView).lastEvaluatedJavascript)
        client.onPageFinished(webView, "https://solredex.sbs/")
        assertEquals(AdBlocker.adBlockScript, shadowOf(webView).lastEvaluatedJavascript)
    }
}
