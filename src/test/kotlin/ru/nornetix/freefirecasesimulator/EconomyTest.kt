/*
 * Robolectric tests of the money flow: paying for a case, the rewarded-video bonus and the
 * install-an-app bonus. The helpers read the bonus list's item types from the RecyclerView's
 * adapter and tap an entry by its position. MobileAds.noFill and Config.enableEconomic are global,
 * so each test that changes one puts it back: noFill in the @After method, enableEconomic in a
 * finally block.
 */
package ru.nornetix.freefirecasesimulator

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.MobileAds
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import ru.allaro.adssdk.AdPreferences
import ru.allaro.domain.App
import ru.nornetix.freefirecasesimulator.adapter.CasinoItemAdapter
import ru.nornetix.freefirecasesimulator.base.view.CasinoFragment
import ru.nornetix.freefirecasesimulator.base.view.ClickerFragment
import ru.nornetix.freefirecasesimulator.base.view.OpenCaseFragment
import ru.nornetix.freefirecasesimulator.domain.CasinoMenuItemType

class EconomyTest : AppTestBase() {

    @After
    fun fillAdsAgain() {
        // Resets the ads stub's global flag so that later tests get filled ads again, even after a
        // failed assertion.
        MobileAds.noFill = false
    }

    private fun MainActivity.casinoItems() =
        (findViewById<RecyclerView>(R.id.itemRecyclerView).adapter as CasinoItemAdapter).itemList.map { it.type }

    private fun MainActivity.tapCasinoItem(type: CasinoMenuItemType) {
        // The child index is taken to be the adapter position. If the type is not listed, indexOf
        // gives -1, getChildAt returns null, and performClick throws a NullPointerException.
        findViewById<RecyclerView>(R.id.itemRecyclerView).getChildAt(casinoItems().indexOf(type)).performClick()
        idle()
    }

    private fun MainActivity.balance() = text(R.id.money)

    /**
     * Formats the balance the way the header shows it, for example 12.5 becomes "12.50" inside the
     * priceDollars template.
     */
    private fun shown(money: Double) = app.getString(R.string.priceDollars, "%.2f".format(money))

    @Test
    fun openingACaseCostsItsPriceAndTooLittleMoneyOpensTheCasino() {
        val activity = start()
        activity.openCase(0)
        // Case 0 must have a numeric price, or the !! throws.
        val price = Config.caseList[0].price!!
        assertEquals(Config.startMoney - price, activity.money(), 1e-9)

        activity.click(R.id.saveDrop)
        // changeMoney takes a delta, so this sets the balance to exactly half the price. For
        // example, with a price of 10 and a balance of 90 the delta is -85, leaving 5.
        activity.moneyModel().changeMoney(price / 2 - activity.money())
        activity.click(R.id.buttonOpen)
        // Too little money sends the user to the casino and deducts nothing.
        assertTrue(activity.content() is CasinoFragment)
        assertEquals(price / 2, activity.money(), 1e-9)

        // With the economy off, a case opens even on half the price and the balance stays the
        // same. The finally block restores the global flag for the other tests.
        Config.enableEconomic = false
        try {
            activity.onBackPressed()
            activity.click(R.id.buttonOpen)
            assertTrue(activity.content() is OpenCaseFragment)
            assertEquals(price / 2, activity.money(), 1e-9)
        } finally {
            Config.enableEconomic = true
        }
    }

    @Test
    fun rewardedVideoPaysAndAFailedLoadShowsTheError() {
        val activity = start()
        activity.click(R.id.bonuses)
        // With no app listed to install, the bonus list holds exactly these two entries, in this
        // order.
        assertEquals(listOf(CasinoMenuItemType.rewardedVideo, CasinoMenuItemType.clicker), activity.casinoItems())
        activity.tapCasinoItem(CasinoMenuItemType.rewardedVideo)
        // The stub posts the reward callbacks after show() returns, so the reward is only seen
        // after tapCasinoItem idles the looper.
        assertEquals(Config.startMoney + Config.rewardedVideoReward, activity.money(), 1e-9)
        assertEquals(shown(activity.money()), activity.balance())

        // the video shown, the next one is loaded; with none to be had the user is told
        MobileAds.noFill = true
        activity.onBackPressed()
        activity.click(R.id.bonuses)
        activity.tapCasinoItem(CasinoMenuItemType.rewardedVideo)
        assertEquals(app.getString(R.string.rewardedVideoErrorText), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // The failed load shows the error dialog and pays nothing.
        assertEquals(Config.startMoney + Config.rewardedVideoReward, activity.money(), 1e-9)

        // leaving the casino before the load has failed
        activity.findViewById<RecyclerView>(R.id.itemRecyclerView).getChildAt(0).performClick()
        activity.onBackPressed()
        idle()
        activity.click(R.id.bonuses)
        activity.tapCasinoItem(CasinoMenuItemType.clicker)
        assertTrue(activity.content() is ClickerFragment)
    }

    @Test
    fun theListedAppPaysOnceWhenInstalledAndIsGone() {
        // Lists one package to install in the ads preferences before the activity starts, so the
        // bonus list gains an installApp entry.
        AdPreferences.applyApp(app, App(appsToInstall = mutableListOf("com.example.game")))
        val activity = start()
        activity.click(R.id.bonuses)
        activity.tapCasinoItem(CasinoMenuItemType.installApp)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("market://details?id=com.example.game"), intent.data)
        // Moves the main looper's clock on by one second, so work posted with a delay of up to
        // that runs before the balance is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(Config.startMoney + Config.installAppReward, activity.money(), 1e-9)
        assertEquals(shown(activity.money()), activity.balance())
        // Once paid, the install entry leaves the list and stays gone when the casino is opened
        // again.
        assertEquals(listOf(CasinoMenuItemType.rewardedVideo, CasinoMenuItemType.clicker), activity.casinoItems())
        activity.onBackPressed()
        activity.click(R.id.bonuses)
        assertEquals(2, activity.casinoItems().size)
    }
}
