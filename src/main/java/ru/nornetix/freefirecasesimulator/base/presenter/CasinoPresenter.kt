/*
 * Builds and handles the casino menu of ways to earn money. load builds a new list on each call
 * with rewarded video and clicker entries, plus an install-app entry when the ad preferences
 * return an app. It then marks the casino navigation button active and gives the list to the view.
 * itemClicked reports each click to analytics and then routes it by type to a view call or an
 * EventBus trigger, and giveReward credits an amount through the activity-scoped MoneyViewModel.
 */
package ru.nornetix.freefirecasesimulator.base.presenter

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.yandex.metrica.YandexMetrica

import org.greenrobot.eventbus.EventBus

import ru.nornetix.freefirecasesimulator.ClickerTrigger
import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.MoneyViewModel
import ru.nornetix.freefirecasesimulator.NavigationActiveEvent
import ru.nornetix.freefirecasesimulator.R
import ru.nornetix.freefirecasesimulator.domain.CasinoMenuItem
import ru.nornetix.freefirecasesimulator.domain.CasinoMenuItemType
import ru.nornetix.freefirecasesimulator.navigation.NavigationButton
import ru.allaro.adssdk.AdPreferences

class CasinoPresenter<V : CasinoPresenter.View>: MvpBasePresenter<V>() {

    /**
     * Points at the same list object that load fills, so it shows the latest menu once load
     * returns, and it is null before the first load.
     */
    var casinoMenuList: List<CasinoMenuItem>? = null

    fun load(activity: FragmentActivity) {
        val list = mutableListOf<CasinoMenuItem>()
        casinoMenuList = list

        // Rewards are formatted with two decimals, so 0.5 becomes "0.50". format uses the default
        // locale, so the separator can be a comma.
        list.add(CasinoMenuItem(
            type = CasinoMenuItemType.rewardedVideo,
            name = activity.getString(R.string.rewardedVideoName),
            reward = activity.getString(R.string.priceDollars, "%.2f".format(Config.rewardedVideoReward)),
            imageId = R.drawable.rewarded_video
        ))

        list.add(CasinoMenuItem(
            type = CasinoMenuItemType.clicker,
            name = activity.getString(R.string.clickerName),
            reward = activity.getString(R.string.clickerReward, "%.2f".format(Config.clickerReward)),
            imageId = R.drawable.treasure_chest
        ))

        // Only the first app is offered, and an empty result leaves the menu with two entries.
        val appToInstall = AdPreferences.getAppsToInstall(activity)
        if (appToInstall.isNotEmpty()) {
            list.add(CasinoMenuItem(
                type = CasinoMenuItemType.installApp,
                name = activity.getString(R.string.install_app),
                reward = activity.getString(R.string.priceDollars, "%.2f".format(Config.installAppReward)),
                imageId = R.drawable.download,
                url = appToInstall.first()
            ))
        }

        EventBus.getDefault().post(NavigationActiveEvent(NavigationButton.casino))
        view?.showItems(list)
    }

    fun itemClicked(it: CasinoMenuItem) {
        // The attribute is a hand-built JSON string holding the enum name, for example
        // {"type":"clicker"}.
        YandexMetrica.reportEvent("Casino_menu_click", "{\"type\":\"${it.type.name}\"}")

        when(it.type) {
            CasinoMenuItemType.rewardedVideo -> view?.showRewardedVideo()
            CasinoMenuItemType.rateApp -> view?.openRateApp()
            CasinoMenuItemType.dailyReward -> TODO()
            CasinoMenuItemType.clicker -> EventBus.getDefault().post(ClickerTrigger())
            CasinoMenuItemType.installApp -> {
                val url = it.url
                // An install entry without a url is ignored.
                if (url != null) view?.openInstallApp(url)
            }
        }
    }

    fun giveReward(activity: FragmentActivity, reward: Double) {
        // Scoped to the activity, so this is the same MoneyViewModel instance that the header and
        // clicker presenters get from that activity.
        val viewModel = ViewModelProviders.of(activity).get(MoneyViewModel::class.java)
        viewModel.changeMoney(reward)
    }

    interface View : MvpView {
        fun showItems(itemList: List<CasinoMenuItem>)
        fun showRewardedVideo()
        fun openRateApp()
        fun openInstallApp(url: String)
    }

    companion object {
        const val APP_RATED_KEY = "app_rated"
    }

}
