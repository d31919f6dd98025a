/*
 * Prepares the case-detail screen: load clears any earlier drop state in Repository and then shows
 * the selected case, or posts RestartEvent when it can't. openCase only posts OpenCaseTrigger for
 * a subscriber to act on.
 */
package ru.nornetix.freefirecasesimulator.base.presenter

import androidx.fragment.app.FragmentActivity

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

import org.greenrobot.eventbus.EventBus

import ru.nornetix.freefirecasesimulator.OpenCaseTrigger
import ru.nornetix.freefirecasesimulator.Repository
import ru.nornetix.freefirecasesimulator.RestartEvent
import ru.nornetix.freefirecasesimulator.domain.Case

class CaseDetailsPresenter<V : CaseDetailsPresenter.View>: MvpBasePresenter<V>() {

    fun load(activity: FragmentActivity) {
        // Both are cleared before the case is shown, so a drop from an earlier opening does not
        // carry over to this one.
        Repository.dropCase = null
        Repository.dropItem = null

        // Restart when there is no selected case or no attached view
        Repository.selectedCase?.let { view?.showItems(it) } ?: run {
            EventBus.getDefault().post(RestartEvent())
        }
    }

    fun openCase() = EventBus.getDefault().post(OpenCaseTrigger())

    interface View: MvpView {
        fun showItems(caseItem: Case)
        fun finishFragment()
    }

}
