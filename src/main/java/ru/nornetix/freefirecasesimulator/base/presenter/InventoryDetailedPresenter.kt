/*
 * Shows and deletes the inventory item held in Repository.selectedItem. load displays it, or posts
 * RestartEvent when it can't. deleteSelected removes it through InventoryViewModel and, when the
 * economy is enabled, first credits its price to the balance.
 */
package ru.nornetix.freefirecasesimulator.base.presenter

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

import org.greenrobot.eventbus.EventBus

import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.InventoryViewModel
import ru.nornetix.freefirecasesimulator.MoneyViewModel
import ru.nornetix.freefirecasesimulator.Repository
import ru.nornetix.freefirecasesimulator.RestartEvent
import ru.nornetix.freefirecasesimulator.domain.Item

class InventoryDetailedPresenter<V : InventoryDetailedPresenter.View>: MvpBasePresenter<V>() {

    fun load() {
        // Restart when there is no selected item or no attached view
        Repository.selectedItem?.let { view?.showDrop(it) } ?: run {
            EventBus.getDefault().post(RestartEvent())
        }
    }

    fun deleteSelected(activity: FragmentActivity) {
        val selectedItem = Repository.selectedItem
        // With no selected item, neither the balance nor the inventory changes.
        if (selectedItem != null) {
            if (Config.enableEconomic) {
                // Sells the item by adding realPrice to the balance. A null price adds 0.0, so the
                // balance stays the same while the item is still removed.
                ViewModelProviders.of(activity).get(MoneyViewModel::class.java).changeMoney(selectedItem.realPrice ?: 0.0)
            }
            ViewModelProviders.of(activity).get(InventoryViewModel::class.java).deleteItem(selectedItem)
        }
    }

    interface View: MvpView {
        fun showDrop(item: Item)
    }

}
