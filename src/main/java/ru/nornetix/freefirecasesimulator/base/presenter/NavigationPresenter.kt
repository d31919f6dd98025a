/*
 * Connects a navigation bar view to the default EventBus in both directions. Its open and
 * leaderboard methods post trigger events outward. While a view is attached, it receives
 * NavigationActiveEvent posts and passes the named button to the view. Registration follows
 * attachView and unregistration follows detachView, so every attach must be matched by a detach.
 */
package ru.nornetix.freefirecasesimulator.base.presenter

import androidx.fragment.app.FragmentActivity
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.nornetix.freefirecasesimulator.CaseListTrigger
import ru.nornetix.freefirecasesimulator.CasinoTrigger
import ru.nornetix.freefirecasesimulator.InventoryTrigger
import ru.nornetix.freefirecasesimulator.NavigationActiveEvent
import ru.nornetix.freefirecasesimulator.ShowLeaderboard
import ru.nornetix.freefirecasesimulator.navigation.NavigationButton

class NavigationPresenter<V: NavigationPresenter.View>: MvpBasePresenter<V>() {

    interface View: MvpView {
        fun setActiveButton(navigationButton: NavigationButton)
    }

    fun load(activity: FragmentActivity) {

    }

    fun openCaseList() {
        EventBus.getDefault().post(CaseListTrigger())
    }

    fun openInventory() {
        EventBus.getDefault().post(InventoryTrigger())
    }

    fun openCasino() {
        EventBus.getDefault().post(CasinoTrigger())
    }

    fun showLeaderboard() {
        EventBus.getDefault().post(ShowLeaderboard())
    }

    override fun attachView(view: V) {
        super.attachView(view)
        // Registration comes after super.attachView, so any event that is delivered already finds
        // the view set.
        EventBus.getDefault().register(this)
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        // Unregistering on every detach keeps the next attachView from registering twice, which
        // EventBus rejects with an exception.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setActiveButton(event: NavigationActiveEvent) {
        // This is delivered on the main thread, and view is null while detached, so an event in
        // that window is dropped.
        view?.setActiveButton(event.navigationButton)
    }
}
