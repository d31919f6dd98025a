/*
 * Turns menu choices into navigation events: each open method posts a new trigger object on the
 * default EventBus, and the presenter keeps no state and never calls its view.
 */
package ru.nornetix.freefirecasesimulator.base.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import org.greenrobot.eventbus.EventBus
import ru.nornetix.freefirecasesimulator.CaseListTrigger
import ru.nornetix.freefirecasesimulator.CasinoTrigger
import ru.nornetix.freefirecasesimulator.InventoryTrigger

class MenuPresenter<V: MenuPresenter.View>: MvpBasePresenter<V>() {

    interface View: MvpView

    fun openCaseList() {
        EventBus.getDefault().post(CaseListTrigger())
    }

    fun openInventory() {
        EventBus.getDefault().post(InventoryTrigger())
    }

    fun openCasino() {
        EventBus.getDefault().post(CasinoTrigger())
    }
}
