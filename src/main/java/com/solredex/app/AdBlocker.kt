/*
 * Decides which WebView request URLs count as ads and supplies a page script that hides ad
 * elements. isAd runs its URL checks in a fixed order: the whitelist first, then the media and
 * player exemptions, then the domain set, then the keyword list. An exemption therefore always
 * wins over a block match. createEmptyResponse gives an empty body to serve in place of a blocked
 * request, and adBlockScript is the JavaScript to inject into pages. The trailing alias methods
 * only forward to these members.
 */
package com.solredex.app

import android.webkit.WebResourceResponse

/**
 * Multi-layer ad blocker:
 * - Domain blocklist (ad/tracking/mining domains)
 * - Pattern matching for ad scripts, popups, and tracking
 * - MutationObserver-based hiding of ad DOM elements
 */
object AdBlocker {

    /**
     * Matched as plain substrings anywhere in the lowercased URL, query string included, so any
     * URL containing one of these entries is never blocked.
     */
    private val whitelist = listOf(
        "solredex.sbs", "googleapis.com", "gstatic.com",
        "googleusercontent.com", "cloudflare.com", "cdnjs.cloudflare.com",
        "jsdelivr.net", "unpkg.com"
    )

    /**
     * Entries are matched as substrings, not as exact hosts, so path fragments such as
     * "unity3d.com/ads" and bare words such as "pagead2" work too; repeated entries collapse in
     * the set.
     */
    private val adDomains = hashSetOf(
        // General ads
        "doubleclick.net","googleadservices.com","googlesyndication.com","google-analytics.com",
        "googletagmanager.com","adnxs.com","adform.net","adroll.com","advertising.com",
        "popads.net","popcash.net","propellerads.com","onclickads.net",
        "taboola.com","outbrain.com","mgid.com","revcontent.com",
        "admaven.com","hilltopads.net","clickadu.com","exoclick.com",
        "juicyads.com","ero-advertising.com","trafficjunky.com","yandex.ru/ads",
        "amazon-adsystem.com","criteo.com","carbonads.net","buysellads.com",
        "ad-score.com","scorecardresearch.com","quantserve.com",
        "smartadserver.com","openx.net","pubmatic.com","rubiconproject.com",
        "indexww.com","mpx.mopub.com","ads.linkedin.com","ads.twitter.com",
        "pixel.facebook.com","an.facebook.com","creativecdn.com",
        "ad-delivery.net","bidswitch.net","rtb.com","adtechtv.com",
        "videoplayer.ads","vidoomy.com","insticator.com",
        "adsterra.com","popunder.net","clickunder.net","popclick.net",
        "pushnotifications.com","push.js","pushwoosh.com","onesignal.com",
        "pushengage.com","subscribers.com",
        
        // Trackers, popup and video ad domains
        "zergnet.com"," Engagement",
        "engageya.com","hotjar.com","crazyegg.com",
        "mouseflow.com","fullstory.com","clarity.ms",
        "mixpanel.com","exoclick.com","trafficfactory.biz",
        "trafficjunky.net","juicyads.com",
        "plugrush.com","trafficstars.com",
        "ero-advertising.com","traffic-holder.com","vast.videoplaza.tv",
        "spotxchange.com","livefyre.com","brightcove.com",
        "ooyala.com","kaltura.com",
        
        // Mobile ad networks
        "applovin.com","unity3d.com/ads","ironsrc.com","vungle.com",
        "chartboost.com","inmobi.com",
        
        // Crypto mining and popunder networks
        "coinhive.com","coin-hive.com","jsecoin.com","cryptoloot.pro",
        "webmine.cz","popads.net","popcash.net","propellerads.com",
        
        // Other ad-related URL fragments
        "adblocker-message","betterads","pagead2"
    )
    
    /**
     * Path and word fragments checked only after no domain matched; broad ones like "onclick" or
     * "skyscraper" match anywhere in the URL.
     */
    private val adKeywords = listOf(
        "/ads/","adsbygoogle","adslot","adserver","ad-system",
        "popunder","popover","popads","popcash","propeller",
        "/vast","/vpaid","/vmap","prebid","header-bid",
        "onclick","overlay-ad","interstitial-ad","ad_unit","ad_wrapper",
        "banner_ad","skyscraper","leaderboard_ad",
        "coinhive","cryptoloot","webmine","minero",
        "push-notification","push-subscribe","push-sw",
        "/ad.js","/ads.js","/ad.min.js","/ads.min.js","popunder.js","popup.js"
    )

    fun isAd(url: String?): Boolean {
        // Null and empty URLs are never treated as ads.
        if (url.isNullOrEmpty()) return false
        // Lowercasing lets the all-lowercase entries match mixed-case URLs.
        val u = url.lowercase()
        // The whitelist is checked before every other test, so a whitelisted substring overrides
        // all later matches.
        if (whitelist.any { u.contains(it) }) return false
        // Never block media, subtitles or player/embed pages
        if (u.contains(".m3u8") || u.contains(".ts") || u.contains(".mp4") || u.contains(".webm") ||
            u.contains("daddylive") || u.contains("viewembed") || u.contains("footballschedule") ||
            u.contains("m3lo") || u.contains("stream.php") || u.contains("chunk") ||
            u.contains("player") || u.contains("embed") || u.contains(".srt") || u.contains(".vtt")) return false
        // Domain hits return true before the keyword list is consulted.
        if (adDomains.any { u.contains(it) }) return true
        return adKeywords.any { u.contains(it) }
    }

    /**
     * The response is text/plain with a zero-length body, so the page receives no content for the
     * request.
     */
    fun createEmptyResponse(): WebResourceResponse =
        WebResourceResponse("text/plain", "utf-8", "".toByteArray().inputStream())

    /**
     * A custom getter, so the string is built and trimmed again on each access. The script sets a
     * window flag so that repeated injection into the same page does nothing. clean hides matches
     * with inline styles rather than removing them, and it runs at once and again at 500, 1000,
     * 2000 and 5000 ms for late content. The observer tests only the added nodes themselves, not
     * their descendants, and reruns a full clean when any matches. It observes document.body, so
     * the body must exist when the script runs.
     */
    val adBlockScript: String get() = """
(function() {
    if (window.__adblockScriptActive) return;
    window.__adblockScriptActive = true;

    var selectors = [
        '.ad', '.ads', '.ad-slot', '.ad-wrapper', '.popup-ad', 
        '[id^="ad-"]', '[class^="ad-"]',
        '[id*="banner"]', '[class*="banner"]',
        '[id*="popad"]', '[class*="popad"]',
        'iframe[src*="ads"]', 'iframe[src*="banner"]',
        'iframe[src*="pop"]', 'iframe[src*="click"]',
        '.overlay-ad', '.interstitial', '.video-ad-overlay',
        '.ad-container', '.ad-wrapper', '.ad-banner',
        '[class*="taboola"]', '[class*="outbrain"]', 
        '[class*="mgid"]', '[id*="taboola"]',
        '.push-notification', '.push-popup', '.push-overlay',
        '[class*="subscribe"]', '[class*="newsletter-popup"]',
        '#push-permission', '#notification-popup'
    ];
    
    function clean() {
        for (var s = 0; s < selectors.length; s++) {
            var els = document.querySelectorAll(selectors[s]);
            for (var i = 0; i < els.length; i++) {
                els[i].style.display = 'none';
                els[i].style.visibility = 'hidden';
                els[i].style.height = '0';
                els[i].style.overflow = 'hidden';
                els[i].style.opacity = '0';
                els[i].style.pointerEvents = 'none';
            }
        }
        
        // Kill popup scripts
        if (window.popns) window.popns = null;
        if (window.PopAds) window.PopAds = null;
        if (window.popunder) window.popunder = null;
        
        // Block new window opens from ad scripts
        window.__origOpen = window.open;
    }
    
    clean();
    setTimeout(clean, 500);
    setTimeout(clean, 1000);
    setTimeout(clean, 2000);
    setTimeout(clean, 5000);
    
    // Active monitoring
    var observer = new MutationObserver(function(mutations) {
        var changed = false;
        for (var m = 0; m < mutations.length; m++) {
            for (var n = 0; n < mutations[m].addedNodes.length; n++) {
                var node = mutations[m].addedNodes[n];
                if (node.nodeType === 1) {
                    for (var s = 0; s < selectors.length; s++) {
                        if (node.matches && node.matches(selectors[s])) {
                            changed = true;
                            break;
                        }
                    }
                }
            }
        }
        if (changed) clean();
    });
    observer.observe(document.body, { childList: true, subtree: true });
})();
""".trimIndent()

    // Aliases delegating to the methods above
    fun isPopupAd(url: String): Boolean = isAd(url)
    /**
     * Same empty response as createEmptyResponse.
     */
    fun createEmptyResource(): WebResourceResponse = createEmptyResponse()
    /**
     * Returns the same script text as adBlockScript.
     */
    fun getVideoAdStripJS(): String = adBlockScript
}
