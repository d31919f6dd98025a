/*
 * Drives the inventory list: load marks the inventory navigation button active and observes the
 * inventory LiveData from InventoryViewModel, which pushes each new list to the view.
 * showDropDetails stores the tapped item in Repository and posts DropDetailsTrigger, and
 * detachView removes the observer.
 */
package ru.nornetix.freefirecasesimulator.base.presenter

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

import org.greenrobot.eventbus.EventBus

import ru.nornetix.freefirecasesimulator.DropDetailsTrigger
import ru.nornetix.freefirecasesimulator.InventoryViewModel
import ru.nornetix.freefirecasesimulator.NavigationActiveEvent
import ru.nornetix.freefirecasesimulator.Repository
import ru.nornetix.freefirecasesimulator.domain.Item
import ru.nornetix.freefirecasesimulator.navigation.NavigationButton

class InventoryPresenter<V : InventoryPresenter.View>: MvpBasePresenter<V>() {

    /**
     * Kept so detachView can remove the observer from the same LiveData it was added to, and it is
     * null until load runs.
     */
    private var inventory: LiveData<List<Item>>? = null
    private val inventoryObserver = Observer<List<Item>> { view?.showItems(it ?: emptyList()) }

    fun load(activity: FragmentActivity) {
        EventBus.getDefault().post(NavigationActiveEvent(NavigationButton.inventory))
        // The observer is bound to the activity lifecycle until the view detaches, and a null
        // inventory is shown as an empty list.
        inventory = ViewModelProviders.of(activity).get(InventoryViewModel::class.java).inventory
        inventory?.observe(activity, inventoryObserver)
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        inventory?.removeObserver(inventoryObserver)
    }

    fun showDropDetails(item: Item) {
        // Written before the post so a handler of DropDetailsTrigger can read it, and
        // InventoryDetailedPresenter reads this same field.
        Repository.selectedItem = item
        EventBus.getDefault().post(DropDetailsTrigger())
    }

    interface View: MvpView {
        fun showItems(itemList: List<Item>)
    }

}
