package com.solredex.app

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.webkit.WebView
import android.widget.ImageView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start in Robolectric, its host here: run by the README's start command, and named
 * unlike a test so that `mvn test` skips it. Prints what each screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val splash = launchApp()
        val next = runUntilNextActivity(splash)
        val logo = splash.findViewById<ImageView>(R.id.splashLogo).drawable
        // Tests show the bundled logo is never a BitmapDrawable, so the class alone tells the two
        // apart.
        val kind = if (logo is BitmapDrawable) "downloaded" else "bundled"
        println("splash: $kind logo, ${logo.intrinsicWidth}x${logo.intrinsicHeight}; finished: ${splash.isFinishing}")
        val main = launch(next)
        println("${main.javaClass.simpleName}: loaded ${shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl}")
    }
}

/** Starts the package's launcher activity from its launch intent, as Android does. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    // Fails here if the manifest declares no launcher activity.
    return launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
}

/**
 * The intent must name its component explicitly, or `!!` throws.
 */
fun launch(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
        .setup().get()

/** Lets the main looper run in real time until the activity starts another; returns that intent. */
fun runUntilNextActivity(activity: Activity): Intent {
    // The 20 s cap makes a splash that never opens another activity fail rather than hang the run.
    val deadline = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < deadline) {
        // Checked before each sleep, so an activity already started during setup returns at once.
        shadowOf(activity).nextStartedActivity?.let { return it }
        // The config fetch runs on a real IO thread, so wall-clock time must pass. idleFor then
        // advances the main looper by the same 10 ms, so its posted work and delays run.
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
    throw AssertionError("${activity.javaClass.simpleName} started no activity")
}
