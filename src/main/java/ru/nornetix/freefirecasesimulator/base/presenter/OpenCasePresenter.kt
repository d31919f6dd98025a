/*
 * Runs one case opening. It fills a strip of weighted random items, takes the entry at a random
 * index as the drop, and hands both to the view to animate. The pending drop lives in
 * Repository.dropCase and dropItem, so a later load shows the same result instead of rolling
 * again. Calls run as load, scrollEnded, saveDrop, then optionally discardDrop, which clears the
 * shared drop state.
 */
package ru.nornetix.freefirecasesimulator.base.presenter

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import kotlin.random.Random
import org.greenrobot.eventbus.EventBus
import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.InventoryViewModel
import ru.nornetix.freefirecasesimulator.MoneyViewModel
import ru.nornetix.freefirecasesimulator.Repository
import ru.nornetix.freefirecasesimulator.RestartEvent
import ru.nornetix.freefirecasesimulator.domain.Case
import ru.nornetix.freefirecasesimulator.domain.DropRate
import ru.nornetix.freefirecasesimulator.domain.Item

class OpenCasePresenter<V: OpenCasePresenter.View>: MvpBasePresenter<V>() {

    /**
     * Assigned only in fillList.
     */
    lateinit var case: Case
    private val random = Random(System.nanoTime())
    private var resultList: ArrayList<Item> ? = null
    private var dropIndex = 0

    interface View: MvpView {
        fun showItems(case: Case, itemList: List<Item>, dropIndex: Int)
        fun showDrop(case: Case, item: Item)
        fun updateLeaderboards(item: Item)
        fun finishFragment()
    }

    fun load() {
        // A pending drop wins over the selected case, so reopening shows the earlier result rather
        // than a new roll.
        if (Repository.dropCase != null && Repository.dropItem != null) {
            view?.showDrop(Repository.dropCase!!, Repository.dropItem!!)
        } else if (Repository.selectedCase != null) {
            fillList(Repository.selectedCase!!)
        } else {
            EventBus.getDefault().post(RestartEvent())
        }
    }

    fun fillList(case: Case) {
        val sourceList = case.itemMap.values.flatten().sortedBy { it.dropRate.orderId }
        this.case = case
        resultList = ArrayList()

        // position in the scrolling strip where the dropped item ends up
        dropIndex = random.nextInt(50) + 20

        // The range is inclusive, so dropIndex 20 yields 31 items, leaving ten after the drop.
        for (i in 0..dropIndex+10){
            resultList!!.add(getRandomItem(case.itemMap, sourceList))
        }

        Repository.dropCase = case
        // Storing the drop in Repository lets load show it again before the player saves or
        // discards it.
        Repository.dropItem = resultList!![dropIndex].copy()
        Repository.dropItem?.days = resultList!![dropIndex].days
        Repository.dropItem?.skinDropRate = resultList!![dropIndex].skinDropRate
        Repository.dropItem?.color = resultList!![dropIndex].color
        Repository.dropItem?.dropRate = resultList!![dropIndex].dropRate
        // Only items with a stattrackPrice can qualify. With a rate of 10, nextInt(100) gives 0 to
        // 9 in ten cases out of a hundred.
        if (Repository.dropItem?.stattrackPrice != null && random.nextInt(100) < Config.stattrackDropRate) {
            Repository.dropItem?.isStattrack = true
        }

        view?.showItems(case, resultList!!, dropIndex)
    }

    // weighted pick: rates are summed in descending order until they reach the random value
    private fun getRandomItem(sourceMap: Map<DropRate, List<Item>>, sourceList: List<Item>): Item {
        // This gives 0 to 10000 inclusive. Rates are taken from the highest orderId down. For
        // example, with rates 9000 then 1000 and rand 9500, the first sum fails and 10000 picks
        // the second.
        val rand = random.nextInt(10000 + 1)
        var sumRate = 0
        val sortedList = sourceMap.keys.sortedBy { it.orderId }.reversed()
        for (rate in sortedList) {
            sumRate += rate.rate
            // An empty list is skipped, and since the sum only grows, the next non-empty rate is
            // taken.
            if (sumRate >= rand) {
                val mapList = sourceMap[rate]
                if (mapList != null && mapList.isNotEmpty()) {
                    return mapList.random()
                }
            }
        }

        // This is reached when the rates sum to less than rand, and it picks uniformly from all
        // items.
        return sourceList.random()
    }

    fun scrollEnded() {
        // With no pending drop, it restarts instead of showing one.
        Repository.dropItem?.let { view?.showDrop(case, it) }
            ?: EventBus.getDefault().post(RestartEvent())
    }

    fun saveDrop(activity: FragmentActivity) {
        val dropItem = Repository.dropItem
        if (dropItem != null) {
            view?.updateLeaderboards(dropItem)
            val model = ViewModelProviders.of(activity).get(InventoryViewModel::class.java)
            model.addItem(dropItem)
            // Keeping the saved item as selectedItem lets discardDrop find and remove it.
            Repository.selectedItem = dropItem
        }
    }

    fun discardDrop(activity: FragmentActivity) {
        val model = ViewModelProviders.of(activity).get(InventoryViewModel::class.java)
        // When the economy is on, discarding refunds realPrice, or 0.0 when that is null, before
        // deleting.
        Repository.selectedItem?.let { item ->
            if (Config.enableEconomic) {
                val modelMoney = ViewModelProviders.of(activity).get(MoneyViewModel::class.java)
                modelMoney.changeMoney(item.realPrice?: 0.0)
            }
            model.deleteItem(item)
        }
        // The drop fields are cleared even with no selected item, so the next load rolls from
        // selectedCase.
        Repository.selectedItem = null
        Repository.dropCase = null
        Repository.dropItem = null
    }
}
