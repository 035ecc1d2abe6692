package com.solredex.app

import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val webView = findViewById<WebView>(R.id.webView)
        // evaluateJavascript in onPageFinished only runs the ad-block script when JavaScript is
        // enabled.
        webView.settings.javaScriptEnabled = true
        // The client is set before loadUrl so that the page's very first requests already pass
        // through the interception below.
        webView.webViewClient = object : WebViewClient() {
            // Ad requests get an empty body; null lets every other request go to the network.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                if (AdBlocker.isAd(request.url.toString())) AdBlocker.createEmptyResponse() else null

            // The script observes document.body, which exists only once the page has loaded.
            override fun onPageFinished(view: WebView, url: String?) {
                view.evaluateJavascript(AdBlocker.adBlockScript, null)
            }
        }
        // The app's site: the first entry of AdBlocker's whitelist.
        webView.loadUrl("https://solredex.sbs/")
    }
}
