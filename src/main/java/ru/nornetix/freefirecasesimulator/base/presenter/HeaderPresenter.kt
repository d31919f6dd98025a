/*
 * Keeps the shared header in step with app state: load binds the balance from the activity-scoped
 * MoneyViewModel. Title and plus-button visibility arrive as HeaderTitleEvent over EventBus, and
 * the plus button posts CasinoTrigger.
 */
package ru.nornetix.freefirecasesimulator.base.presenter

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.nornetix.freefirecasesimulator.CasinoTrigger
import ru.nornetix.freefirecasesimulator.HeaderTitleEvent
import ru.nornetix.freefirecasesimulator.MoneyViewModel

class HeaderPresenter<V : HeaderPresenter.View>: MvpBasePresenter<V>() {

    fun load(activity: FragmentActivity) {
        val viewModel = ViewModelProviders.of(activity).get(MoneyViewModel::class.java)
        // Each load adds a new observer, which stays until the activity lifecycle ends, and a null
        // balance is shown as 0.0.
        viewModel.money.observe(activity, Observer {money -> view?.showMoney(money ?: 0.0) })
    }

    override fun attachView(view: V) {
        super.attachView(view)
        // Registered only while a view is attached, so a HeaderTitleEvent posted while the view is
        // detached never reaches this presenter.
        EventBus.getDefault().register(this)
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivers the event on the main thread, so the view can be updated even when the event
     * is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setHeader(event: HeaderTitleEvent) {
        view?.setHeaderText(event.title)
        view?.plusButtonVisibility(event.plusButtonVisibility)
    }

    fun plusButtonClicked() = EventBus.getDefault().post(CasinoTrigger())

    interface View: MvpView {
        fun showMoney(money: Double)
        fun setHeaderText(title: String)
        fun plusButtonVisibility(visible: Boolean)
    }

}
