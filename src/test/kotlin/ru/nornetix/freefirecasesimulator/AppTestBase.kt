package ru.nornetix.freefirecasesimulator

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import ru.nornetix.freefirecasesimulator.domain.Item

/** Keeps the events of the given types that the app posts while a test runs. */
class EventRecorder {
    val events = mutableListOf<Any>()

    @Subscribe
    fun on(event: SetBackgroundEvent) { events += event }

    @Subscribe
    fun on(event: UpdateLeaderboardEvent) { events += event }
}

/**
 * Starts the app as Android does (CaseApplication, then MainActivity), and the host's part: media
 * the shadows can play, the main looper idled, the activity destroyed after each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val app: CaseApplication get() = RuntimeEnvironment.getApplication() as CaseApplication
    private var controller: ActivityController<MainActivity>? = null
    val recorder = EventRecorder()

    @Before
    fun resetProcessState() {
        // A process starts once per app run; in one test run the singletons outlive each test.
        Config.caseList.clear()
        Config.init(app)
        // Reset so each test starts as if no startup ad had been shown.
        Config.startAdShown = false
        // ViewModels are made by a factory that keeps the first test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        Repository.selectedCase = null
        Repository.selectedItem = null
        Repository.dropCase = null
        Repository.dropItem = null
        // Clips a day long: the looping music never reaches its end while a test runs the clock on.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(86_400_000, 0) }
        // Unregistered after each test, so events never reach an old recorder.
        EventBus.getDefault().register(recorder)
    }

    @After
    fun destroyActivity() {
        // Destroying and idling runs onCleared, which closes the database before the next test.
        controller?.pause()?.stop()?.destroy()
        idle()
        EventBus.getDefault().unregister(recorder)
    }

    fun start(): MainActivity {
        // Calling start again destroys the old activity first, which acts as a restart of the app.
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
            // The sleep gives background threads time between looper runs.
            Thread.sleep(20)
        }
        // One last check after the timeout, in case the work ended during the final sleep.
        return done()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper's clock on until the spin has stopped and the drop is shown. */
    fun MainActivity.spin() {
        // At most 200 steps of 50 ms: ten seconds of looper time.
        for (i in 0 until 200) {
            if (findViewById<View>(R.id.dropView)?.visibility == View.VISIBLE) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** From the first screen: opens case [index], spins it, and returns the drop shown. */
    fun MainActivity.openCase(index: Int): Item {
        // Needs the first screen with its openCases button.
        click(R.id.openCases)
        findViewById<RecyclerView>(R.id.poiRecyclerView).getChildAt(index).performClick()
        idle()
        click(R.id.buttonOpen)
        // The drop is taken before the spin runs the clock on.
        val drop = Repository.dropItem!!
        spin()
        return drop
    }

    /** The inventory as Room gives it; a LiveData is computed only while it is observed. */
    fun MainActivity.inventory(): List<Item>? = ViewModelProviders.of(this).get(InventoryViewModel::class.java)
        .inventory.apply { if (!hasObservers()) observeForever {} }.value

    fun MainActivity.moneyModel() = ViewModelProviders.of(this).get(MoneyViewModel::class.java)

    fun MainActivity.money() = moneyModel().money.value!!

    fun MainActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    fun MainActivity.content() = supportFragmentManager.findFragmentById(R.id.content)
}
