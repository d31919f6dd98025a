/*
 * Tests the ad SDK under Robolectric against a local settings server. Init applies a fetched app
 * config to AdPreferences, banners take their unit and size from it, the fullscreen banner waits
 * out its cooldown, and apps marked installed drop out of the install list. Each test reads the
 * results back through AdPreferences or the views, with idle and waitUntil from AppTestBase
 * letting background work finish.
 */
package ru.allaro.adssdk

import adsserver.AdsSettingsServer
import android.view.View
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import ru.allaro.domain.App
import ru.allaro.domain.Banner
import ru.allaro.domain.BannerSize
import ru.nornetix.freefirecasesimulator.AppTestBase

class AdSdkTest : AppTestBase() {

    /** Runs AdSdk.init against the settings server holding [settings] and waits for its answer. */
    private fun initWith(settings: String?) {
        AdsSettingsServer.start()
        // A null argument removes the app's entry, so the server has no settings to give.
        if (settings == null) AdsSettingsServer.apps.remove("test-app") else AdsSettingsServer.apps["test-app"] = settings
        try {
            // The log is cleared first so that a "request" line from an earlier init cannot end
            // the wait.
            ShadowLog.clear()
            AdSdk.init(app)
            assertTrue(waitUntil { ShadowLog.getLogsForTag("ADSSDK").any { it.msg.startsWith("request") } })
        } finally {
            // Cleared in finally, so no settings are left behind for a later init or test.
            AdsSettingsServer.apps.clear()
        }
    }

    @Test
    fun initAppliesTheServersSettingsAndKeepsTheDefaultsWhenItFails() {
        // A missing entry and then unparsable JSON must both leave the defaults, which the next
        // three checks read.
        initWith(null)
        initWith("not json")
        assertEquals("test-fullscreen", AdPreferences.getFullscreenBannerKey(app))
        assertEquals("test-small-banner", AdPreferences.getBannerKey(app, "small"))
        assertEquals(10000L, AdPreferences.getFullscreenTimeout(app))

        // A full config then overrides each setting: banner "small" gets its server unit and
        // LARGE_BANNER, ads are turned off, and MobileAds takes the server's app id.
        initWith("""{"myAppId":"test-app","admobAppId":"server-admob","enabled":false,"fullscreenBannerId":"server-full",
            "fullscreenTimeout":5000,"appsToInstall":["com.example.game"],
            "bannerList":[{"myBannerId":"small","admobBannerId":"server-small","size":"LARGE_BANNER"}]}""")
        assertEquals("server-full", AdPreferences.getFullscreenBannerKey(app))
        assertEquals("server-small", AdPreferences.getBannerKey(app, "small"))
        assertSame(AdSize.LARGE_BANNER, AdPreferences.getBannerSize(app, "small"))
        assertEquals(5000L, AdPreferences.getFullscreenTimeout(app))
        assertEquals(listOf("com.example.game"), AdPreferences.getAppsToInstall(app))
        assertFalse(AdPreferences.isAdEnabled(app))
        assertEquals("server-admob", MobileAds.appId)
    }

    @Test
    fun bannerTakesItsUnitAndSizeShowsOnlyWhenEnabledAndReloadsAFreshView() {
        val banners = mutableListOf(Banner("small", "server-small", BannerSize.MEDIUM_RECTANGLE))
        // applyApp sets the preferences directly, without going through the server.
        AdPreferences.applyApp(app, App(bannerList = banners))
        val banner = AdBannerView(app)
        banner.setLocalId("small")
        assertEquals("server-small", banner.adView.adUnitId)
        assertSame(AdSize.MEDIUM_RECTANGLE, banner.adView.adSize)
        banner.load()
        idle()
        assertTrue(banner.adView.isLoaded)
        assertEquals(View.VISIBLE, banner.adView.visibility)

        val old = banner.adView
        // reload swaps in a new AdView, which must be the banner's only child and must load again.
        banner.reload()
        idle()
        assertNotSame(old, banner.adView)
        assertSame(banner.adView, banner.getChildAt(0))
        assertEquals(1, banner.childCount)
        assertTrue(banner.adView.isLoaded)

        // With ads disabled, a reload hides the view and loads nothing.
        AdPreferences.applyApp(app, App(bannerList = banners, enabled = false))
        banner.reload()
        idle()
        assertEquals(View.GONE, banner.adView.visibility)
        assertFalse(banner.adView.isLoaded)
    }

    @Test
    fun fullscreenBannerLoadsOnlyWhenItsCooldownIsOver() {
        // A 500 ms cooldown starts at show, so the next load may only succeed once it has passed.
        AdPreferences.applyApp(app, App(fullscreenBannerId = "server-full", fullscreenTimeout = 500))
        val banner = FullscreenBanner(app)
        banner.load()
        idle()
        assertTrue(banner.isLoaded)

        banner.show()
        idle()
        assertFalse(banner.isLoaded)
        val started = System.nanoTime()
        banner.load()
        idle()
        assertFalse(banner.isLoaded)
        assertTrue(waitUntil(3000) { banner.isLoaded })
        // The bound is a looser 400 ms of the 500 ms, measured from the load call after show.
        assertTrue(System.nanoTime() - started >= 400_000_000)
    }

    @Test
    fun appsMarkedInstalledAreLeftOut() {
        // Of the two apps to install, the one marked installed is filtered out of the list read
        // back.
        AdPreferences.applyApp(app, App(appsToInstall = mutableListOf("com.example.one", "com.example.two")))
        AdPreferences.markAppAsInstalled(app, "com.example.one")
        assertEquals(listOf("com.example.two"), AdPreferences.getAppsToInstall(app))
    }
}
