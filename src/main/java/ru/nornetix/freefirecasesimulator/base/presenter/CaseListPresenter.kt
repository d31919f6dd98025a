/*
 * Drives the case list: load marks the cases navigation button active and shows Config.caseList,
 * and selectCase stores the picked case in Repository before posting PreviewCaseTrigger.
 */
package ru.nornetix.freefirecasesimulator.base.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

import org.greenrobot.eventbus.EventBus

import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.NavigationActiveEvent
import ru.nornetix.freefirecasesimulator.PreviewCaseTrigger
import ru.nornetix.freefirecasesimulator.Repository
import ru.nornetix.freefirecasesimulator.domain.Case
import ru.nornetix.freefirecasesimulator.navigation.NavigationButton

class CaseListPresenter<V : CaseListPresenter.View>: MvpBasePresenter<V>() {

    fun load() {
        EventBus.getDefault().post(NavigationActiveEvent(NavigationButton.cases))
        view?.showCases(Config.caseList)
    }

    fun selectCase(case: Case) {
        // Stored before the post so a handler of PreviewCaseTrigger can read it from Repository,
        // and CaseDetailsPresenter.load reads this same field.
        Repository.selectedCase = case
        EventBus.getDefault().post(PreviewCaseTrigger())
    }

    interface View: MvpView {
        fun showCases(caseList: List<Case>)
    }

}
