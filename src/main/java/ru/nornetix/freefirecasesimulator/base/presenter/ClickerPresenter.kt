/*
 * Runs the clicker screen: load fetches the activity-scoped MoneyViewModel, shows the first
 * configured case and binds the balance to the view, or posts RestartEvent when no case is
 * configured. Each click adds Config.clickerReward to the balance, and detachView removes the
 * balance observer.
 */
package ru.nornetix.freefirecasesimulator.base.presenter

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

import org.greenrobot.eventbus.EventBus

import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.MoneyViewModel
import ru.nornetix.freefirecasesimulator.RestartEvent
import ru.nornetix.freefirecasesimulator.domain.Case

class ClickerPresenter<V : ClickerPresenter.View> : MvpBasePresenter<V>() {

    /**
     * Set by load, and until then click does nothing because of the safe call.
     */
    var viewModel: MoneyViewModel? = null
    /**
     * Kept as a single instance so that detachView can remove the same observer that load
     * registered.
     */
    private val moneyObserver = Observer<Double> { view?.showMoney(it ?: 0.0) }

    fun load(activity: FragmentActivity) {
        viewModel = ViewModelProviders.of(activity).get(MoneyViewModel::class.java)

        val case = Config.caseList.firstOrNull()
        if (case != null) {
            view?.showCase(case)
            // The observer lives until the view detaches, and a null balance is shown as 0.0.
            viewModel!!.money.observe(activity, moneyObserver)
        } else {
            EventBus.getDefault().post(RestartEvent())
        }
    }

    fun click(activity: FragmentActivity) {
        viewModel?.changeMoney(Config.clickerReward)
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        viewModel?.money?.removeObserver(moneyObserver)
    }

    interface View : MvpView {
        fun showCase(case: Case)
        fun showMoney(money: Double)
    }

}
