package ru.nornetix.freefirecasesimulator

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Starts the app as Android does (CaseApplication, then MainActivity), and the host's part: media
 * the shadows can play, the main looper idled, the activity destroyed after each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val app: CaseApplication get() = RuntimeEnvironment.getApplication() as CaseApplication
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun resetProcessState() {
        // A process starts once per app run; in one test run the singletons outlive each test.
        Config.caseList.clear()
        Config.init(app)
        Config.startAdShown = false
        Repository.selectedCase = null
        Repository.selectedItem = null
        Repository.dropCase = null
        Repository.dropItem = null
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    @After
    fun destroyActivity() {
        controller?.pause()?.stop()?.destroy()
        idle()
    }

    fun start(): MainActivity {
        controller?.pause()?.stop()?.destroy()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller!!.get()
    }

    /** Idles the main looper until [done] holds; Room, Glide and ads work on real threads. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun MainActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    fun MainActivity.content() = supportFragmentManager.findFragmentById(R.id.content)
}
