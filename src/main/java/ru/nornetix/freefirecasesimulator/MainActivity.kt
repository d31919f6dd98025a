/*
 * Hosts the whole app in one activity: onCreate sets up the ad banner, loads two sound effects
 * into a SoundPool kept in Repository, registers on the event bus and, on a fresh start only, puts
 * in the header and the first screen. Screens do not swap themselves; they post trigger objects,
 * and the @Subscribe handlers here answer on the main thread, mostly by replacing the content area
 * and pushing onto the back stack. Music follows onResume and onPause, and onDestroy unregisters
 * from the bus and frees the player and the pool.
 */
package ru.nornetix.freefirecasesimulator

import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.games.PlayGames
import java.io.File
import kotlinx.android.synthetic.main.main_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.allaro.adssdk.AdSdk
import ru.nornetix.freefirecasesimulator.base.view.CaseDetailsFragment
import ru.nornetix.freefirecasesimulator.base.view.CaseListFragment
import ru.nornetix.freefirecasesimulator.base.view.CasinoFragment
import ru.nornetix.freefirecasesimulator.base.view.ClickerFragment
import ru.nornetix.freefirecasesimulator.base.view.HeaderFragment
import ru.nornetix.freefirecasesimulator.base.view.InventoryDetailedFragment
import ru.nornetix.freefirecasesimulator.base.view.InventoryFragment
import ru.nornetix.freefirecasesimulator.base.view.MenuFragment
import ru.nornetix.freefirecasesimulator.base.view.NavigationFragment
import ru.nornetix.freefirecasesimulator.base.view.OpenCaseFragment

/**
 * Hosts the header, the side navigation and the content screens, and answers the triggers and
 * events the presenters post.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Made on the first resume that may play and reused afterwards, so a pause keeps its position;
     * null before that and after onDestroy.
     */
    private var musicPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        AdSdk.init(this)
        adBanner.setLocalId("small")
        adBanner.load()

        // Sound ids go into soundMap under key 1 for the spin and key 2 for the drop; load takes a
        // file path, hence assetPath, and at most 4 streams play at once.
        Repository.soundPool = SoundPool.Builder().setMaxStreams(4).build().also {
            Repository.soundMap.put(1, it.load(assetPath(Config.spinSound), 1))
            Repository.soundMap.put(2, it.load(assetPath(Config.dropSound), 1))
        }
        EventBus.getDefault().register(this)
        // After a recreation the fragment manager restores the header and content itself, and
        // replacing them again would throw away the restored screens.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.header, HeaderFragment()).commit()
            showFirstScreen()
        }
    }

    override fun onResume() {
        super.onResume()
        updateMusic(true)
    }

    override fun onPause() {
        updateMusic(false)
        super.onPause()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        musicPlayer?.release()
        musicPlayer = null
        Repository.soundPool?.release()
        Repository.soundPool = null
        super.onDestroy()
    }

    /**
     * Config.menuType picks the layout: the side menu shows navigation with the case list as
     * content, and the main menu hides navigation and shows the menu. Nothing is added to the back
     * stack, so this stays the bottom screen.
     */
    private fun showFirstScreen() {
        val sideMenu = Config.menuType == MenuType.sideMenu
        navigation.visibility = if (sideMenu) View.VISIBLE else View.GONE
        supportFragmentManager.beginTransaction().apply {
            if (sideMenu) replace(R.id.navigation, NavigationFragment())
            replace(R.id.content, if (sideMenu) CaseListFragment() else MenuFragment())
        }.commit()
    }

    /**
     * Pushed onto the back stack, so Back returns to the previous screen.
     */
    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit()
    }

    /** Media players and sound pools read files, so an asset is copied out once. */
    private fun assetPath(path: String): String {
        // Slashes become underscores to give one flat cache file per asset, e.g. "a/b.ogg" is
        // stored as "a_b.ogg".
        val file = File(cacheDir, path.replace('/', '_'))
        // Copied only when missing, so later calls just check that the file exists.
        if (!file.exists()) assets.open(path).use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }

    private fun updateMusic(play: Boolean) {
        // Plays only when asked to and when the "play_music" preference allows it, which it does
        // when unset; in every other case an existing player is paused.
        if (play && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("play_music", true)) {
            val player = musicPlayer ?: MediaPlayer().apply {
                setDataSource(assetPath(Config.musicBackground))
                isLooping = true
                prepare()
            }
            musicPlayer = player
            player.start()
        } else {
            musicPlayer?.pause()
        }
    }

    /**
     * Re-reads the music preference and starts or pauses to match it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateMusicState) = updateMusic(true)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CaseListTrigger) = show(CaseListFragment())

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InventoryTrigger) = show(InventoryFragment())

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CasinoTrigger) = show(CasinoFragment())

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ClickerTrigger) = show(ClickerFragment())

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PreviewCaseTrigger) = show(CaseDetailsFragment())

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DropDetailsTrigger) = show(InventoryDetailedFragment())

    /** With the economy on, the case's price is paid first; too little money opens the casino. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OpenCaseTrigger) {
        if (Config.enableEconomic) {
            // With no selected case or no price the cost is 0; e.g. a balance of 3.50 and a price
            // of 5.00 opens the casino without charging anything.
            val price = Repository.selectedCase?.price ?: 0.0
            val moneyViewModel = ViewModelProviders.of(this).get(MoneyViewModel::class.java)
            if ((moneyViewModel.money.value ?: 0.0) < price) return show(CasinoFragment())
            moneyViewModel.changeMoney(-price)
        }
        show(OpenCaseFragment())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SetBackgroundEvent) = Config.getBlurredImage(event.background, backgroundImage)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: HeaderVisibilityEvent) {
        header.visibility = if (event.visible) View.VISIBLE else View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateLeaderboardEvent) =
        PlayGames.getLeaderboardsClient(this).submitScore(event.boardId, event.value)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShowLeaderboard) = startActivity(PlayGames.getLeaderboardsClient(this).allLeaderboardsIntent)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SignInEvent) = PlayGames.signIn(this)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SignOutEvent) = PlayGames.signOut(this)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RestartEvent) {
        // Pops every back-stack entry, then rebuilds the first screen as at a fresh start; the
        // header fragment is kept.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        showFirstScreen()
    }
}
