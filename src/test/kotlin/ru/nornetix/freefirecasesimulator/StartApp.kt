package ru.nornetix.freefirecasesimulator

import adsserver.AdsSettingsServer
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The README's start command, not a test: Robolectric plays the host, starting CaseApplication and
 * MainActivity as Android does, then prints the first screen's texts and writes a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /**
     * Visible texts depth-first: a hidden group hides all its children.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun start() {
        // The host's media: the placeholder sounds play as one-second clips.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // The ads settings server, on this machine, with the settings of the app's id.
        AdsSettingsServer.start()
        // Filled before the activity starts, so the first settings request for this app id finds
        // them.
        AdsSettingsServer.apps[RuntimeEnvironment.getApplication().getString(R.string.appId)] =
            """{"admobAppId":"start-admob","enabled":true,"fullscreenBannerId":"start-fullscreen","fullscreenTimeout":10000,
            "appsToInstall":["com.example.game"],"bannerList":[{"myBannerId":"small","admobBannerId":"start-small","size":"BANNER"}]}"""
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Glide and the ads SDK work on their own threads: let the first screen settle.
        repeat(60) {
            // 60 rounds of 50 ms give the background threads about three seconds.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        println("Screen texts: " + texts(root))
        println("Ads settings applied: fullscreen unit " + ru.allaro.adssdk.AdPreferences.getFullscreenBannerKey(activity))
        // Needs a laid-out window: a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // -Dscreenshot picks the file. The default is relative to the working directory and is
        // printed absolute.
        val file = File(System.getProperty("screenshot", "target/screenshot.png")).absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}
