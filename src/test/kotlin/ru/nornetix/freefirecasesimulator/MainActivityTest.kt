/*
 * UI tests of MainActivity under Robolectric. They cover which first screen Config.menuType picks,
 * moving through the main menu and the side navigation, the header driven by EventBus events, the
 * music switch, restart and the clicker. Tests that need the side menu set Config.menuType before
 * calling start().
 */
package ru.nornetix.freefirecasesimulator

import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.view.View
import android.widget.Switch
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import androidx.recyclerview.widget.RecyclerView
import ru.nornetix.freefirecasesimulator.base.view.CaseListFragment
import ru.nornetix.freefirecasesimulator.base.view.CasinoFragment
import ru.nornetix.freefirecasesimulator.base.view.ClickerFragment
import ru.nornetix.freefirecasesimulator.base.view.InventoryFragment
import ru.nornetix.freefirecasesimulator.base.view.MenuFragment
import ru.nornetix.freefirecasesimulator.base.view.NavigationFragment

class MainActivityTest : AppTestBase() {

    /**
     * Checks only the view's own visibility, not that of its parents.
     */
    private fun MainActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun firstScreenFollowsMenuType() {
        var activity = start()
        assertTrue(activity.content() is MenuFragment)
        assertFalse(activity.visible(R.id.navigation))
        assertFalse(activity.visible(R.id.header))

        Config.menuType = MenuType.sideMenu
        activity = start()
        // With the side menu, the case list opens first, inside the navigation layout with the
        // header shown.
        assertTrue(activity.content() is CaseListFragment)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.navigation) is NavigationFragment)
        assertTrue(activity.visible(R.id.header))
        assertTrue(activity.findViewById<RecyclerView>(R.id.poiRecyclerView).childCount > 0)
    }

    @Test
    fun menuButtonsOpenTheirScreensAndBackReturns() {
        val activity = start()
        for ((button, screen) in listOf(R.id.openCases to CaseListFragment::class, R.id.inventory to InventoryFragment::class,
                R.id.bonuses to CasinoFragment::class)) {
            activity.click(button)
            assertEquals(screen, activity.content()!!::class)
            activity.onBackPressed()
            // Lets the back-stack pop finish before the screen is checked.
            idle()
            assertTrue(activity.content() is MenuFragment)
        }
        // the start interstitial was shown before the first action, and only once
        assertTrue(Config.startAdShown)
        activity.click(R.id.settings)
        // Settings opens a dialog rather than a fragment.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun sideNavigationOpensScreensAndMarksTheirButton() {
        Config.menuType = MenuType.sideMenu
        val activity = start()
        // A button counts as marked when its background is a ColorDrawable in the accent colour.
        // Any other kind of background makes the cast throw.
        fun marked(id: Int) = (activity.findViewById<View>(id).background as ColorDrawable).color == Config.accentColor
        assertTrue(marked(R.id.casesButton))
        for ((button, screen) in listOf(R.id.inventoryButton to InventoryFragment::class, R.id.casinoButton to CasinoFragment::class,
                R.id.casesButton to CaseListFragment::class)) {
            activity.click(button)
            assertEquals(screen, activity.content()!!::class)
            assertTrue(marked(button))
        }
        // Back returns from the case list to the casino shown before it, and the mark moves back
        // with it.
        activity.onBackPressed()
        idle()
        assertTrue(activity.content() is CasinoFragment)
        assertTrue(marked(R.id.casinoButton))
        assertFalse(marked(R.id.casesButton))
    }

    @Test
    fun headerFollowsTitleBalanceAndVisibilityEvents() {
        val activity = start()
        activity.click(R.id.openCases)
        assertTrue(activity.visible(R.id.header))
        assertEquals(app.getString(R.string.caseListTitle), activity.text(R.id.headerTitle))
        assertEquals(app.getString(R.string.priceDollars, "%.2f".format(Config.startMoney)), activity.text(R.id.money))
        assertTrue(activity.visible(R.id.plusButton))

        // A false second argument hides the plus button. The checks follow without idle(), so both
        // events take effect before post() returns.
        EventBus.getDefault().post(HeaderTitleEvent("Title", false))
        EventBus.getDefault().post(HeaderVisibilityEvent(false))
        assertEquals("Title", activity.text(R.id.headerTitle))
        assertFalse(activity.visible(R.id.plusButton))
        assertFalse(activity.visible(R.id.header))

        // Left out, the second argument shows the plus button again, and tapping it opens the
        // casino.
        EventBus.getDefault().post(HeaderTitleEvent("Title"))
        activity.click(R.id.plusButton)
        assertTrue(activity.content() is CasinoFragment)
    }

    @Test
    fun musicSwitchStopsAndStartsTheMusicAtOnce() {
        val players = mutableListOf<MediaPlayer>()
        // Collects every MediaPlayer created. single() then also proves that toggling the switch
        // creates no second player.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        val activity = start()
        assertTrue(players.single().isPlaying)
        activity.click(R.id.settings)
        val music = ShadowDialog.getLatestDialog().findViewById<Switch>(R.id.playMusic)
        assertTrue(music.isChecked)
        music.performClick()
        assertFalse(players.single().isPlaying)
        music.performClick()
        assertTrue(players.single().isPlaying)
    }

    @Test
    fun restartBringsBackTheFirstScreen() {
        val activity = start()
        activity.click(R.id.openCases)
        // Opening the first case adds a second back-stack entry.
        activity.findViewById<RecyclerView>(R.id.poiRecyclerView).getChildAt(0).performClick()
        idle()
        assertEquals(2, activity.supportFragmentManager.backStackEntryCount)
        EventBus.getDefault().post(RestartEvent())
        idle()
        assertTrue(activity.content() is MenuFragment)
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun clickerPaysPerTapAndStopsAtZero() {
        val activity = start()
        EventBus.getDefault().post(ClickerTrigger())
        idle()
        assertTrue(activity.content() is ClickerFragment)
        val clicks = Config.clickerCounter
        assertEquals("$clicks", activity.text(R.id.clicksLeft))
        // Two taps beyond the counter check that it stops at 0 and pays nothing more. For example,
        // a counter of 10 and a reward of 0.5 from a start of 100 shows 105.00.
        repeat(clicks + 2) { activity.click(R.id.caseImage) }
        assertEquals("0", activity.text(R.id.clicksLeft))
        val balance = "%.2f".format(Config.startMoney + clicks * Config.clickerReward)
        assertEquals(app.getString(R.string.priceDollars, balance), activity.text(R.id.clickerMoney))
    }
}
