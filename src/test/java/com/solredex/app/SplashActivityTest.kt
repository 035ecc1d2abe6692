/*
 * Runs the real launch path against a local HTTP server. Each test points the config.url system
 * property at a config and waits until the splash opens MainActivity and finishes. The splash
 * logo's drawable then shows which logo appeared: a BitmapDrawable means the logo was downloaded,
 * and any other drawable means the bundled one.
 */
package com.solredex.app

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * Port 0 lets the system pick a free port, and the server binds here, so base can read that
     * port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    /** Serves [config] as the config and the stand-in logo of stubs/, then runs the splash. */
    private fun splashServing(config: String): Activity {
        // Contexts must be added before start().
        for ((path, body) in listOf("/config.json" to config.toByteArray(), "/logo.png" to File("stubs/logo.png").readBytes())) {
            server.createContext(path) { it.sendResponseHeaders(200, body.size.toLong()); it.responseBody.use { out -> out.write(body) } }
        }
        server.start()
        return splashWith("$base/config.json")
    }

    /** Starts the app with its config at [configUrl]; checks that the splash opens MainActivity and finishes. */
    private fun splashWith(configUrl: String): Activity {
        // Must be set before launch, because the splash's fetch reads it.
        System.setProperty("config.url", configUrl)
        val splash = launchApp()
        assertEquals(MainActivity::class.java.name, runUntilNextActivity(splash).component!!.className)
        assertTrue(splash.isFinishing)
        return splash
    }

    private fun logo(splash: Activity) = splash.findViewById<ImageView>(R.id.splashLogo).drawable

    @Test
    fun unreachableConfigServerKeepsBundledLogo() {
        // The socket closes at once, so nothing listens on that port and the fetch fails.
        val port = ServerSocket(0).use { it.localPort }
        assertFalse(logo(splashWith("http://127.0.0.1:$port/config.json")) is BitmapDrawable)
    }

    @Test
    fun configNamingLogoShowsDownloadedLogo() {
        val bitmap = (logo(splashServing("""{"appLogoUrl": "$base/logo.png"}""")) as BitmapDrawable).bitmap
        // Checks the image content, not just the drawable type.
        assertEquals(0xFFF28C1C.toInt(), bitmap.getPixel(32, 32))
    }

    @Test
    fun configNamingNoLogoKeepsBundledLogo() {
        // optString gives an empty string for a missing key.
        assertFalse(logo(splashServing("{}")) is BitmapDrawable)
    }
}
