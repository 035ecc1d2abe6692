package com.solredex.app

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AdBlockerTest {
    @Test
    fun isAdAppliesItsRulesInOrder() {
        // Null and empty URLs are never ads.
        assertFalse(AdBlocker.isAd(null))
        assertFalse(AdBlocker.isAd(""))
        // the whitelist wins over an ad domain, and the media and player exemption does too
        assertFalse(AdBlocker.isAd("https://doubleclick.net/x?from=solredex.sbs"))
        // A /player/ path is exempt even on an ad domain.
        assertFalse(AdBlocker.isAd("https://doubleclick.net/player/frame"))
        // an ad domain anywhere in the URL, in any case; then an ad keyword; a plain page is no ad
        assertTrue(AdBlocker.isAd("https://example.com/go?to=Taboola.COM"))
        assertTrue(AdBlocker.isAd("https://example.com/static/popunder.js"))
        assertFalse(AdBlocker.isAd("https://example.com/news/today.html"))
        // an ad script's name is the whole file name, not the end of another one's
        assertTrue(AdBlocker.isAd("https://example.com/static/ads.min.js"))
        assertFalse(AdBlocker.isAd("https://example.com/static/upload.js"))
    }
}
