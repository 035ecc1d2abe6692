package com.solredex.app

import java.net.URL
import org.json.JSONObject

/** The app's remote config, fetched by the splash screen before it shows the logo. */
object ConfigManager {
    /** Read when no `config.url` system property points the fetch elsewhere. */
    private const val DEFAULT_CONFIG_URL = "https://solredex.sbs/config.json"

    /** The logo to show on the splash screen; empty when the config names none or can't be had. */
    @Volatile
    var appLogoUrl = ""
        private set

    /**
     * Runs on Dispatchers.IO. Catches every failure, since one thrown out of the splash's IO job
     * would cancel the splash and MainActivity would never open.
     */
    fun fetchConfig() {
        appLogoUrl = try {
            // The `config.url` property lets tests point the fetch at a local server. optString
            // returns an empty string when the key is absent, so a config without appLogoUrl gives
            // the same value as a failure.
            JSONObject(URL(System.getProperty("config.url", DEFAULT_CONFIG_URL)).readText()).optString("appLogoUrl")
        } catch (e: Exception) {
            // A non-JSON body also throws here (as JSONException), so it is caught too.
            e.printStackTrace()
            ""
        }
    }
}
