/*
 * Shows the user's items in a grid and opens an item's details on tap. onCreateView posts the
 * title and background events, builds the grid with an empty adapter whose click callback forwards
 * the item to presenter.showDropDetails, and hides the back controls in side-menu mode.
 * onViewCreated asks the presenter to load with the activity, and showItems then either fills the
 * adapter or shows the empty message.
 */
package ru.nornetix.freefirecasesimulator.base.view

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager

import kotlinx.android.synthetic.main.inventory_fragment.view.*

import org.greenrobot.eventbus.EventBus

import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.HeaderTitleEvent
import ru.nornetix.freefirecasesimulator.MenuType
import ru.nornetix.freefirecasesimulator.R
import ru.nornetix.freefirecasesimulator.SetBackgroundEvent
import ru.nornetix.freefirecasesimulator.adapter.ItemDetailsAdapter
import ru.nornetix.freefirecasesimulator.base.presenter.InventoryPresenter
import ru.nornetix.freefirecasesimulator.domain.Item

class InventoryFragment : BaseFragment<InventoryFragment, InventoryPresenter<InventoryFragment>>(),
    InventoryPresenter.View {
    /**
     * Null until onCreateView runs; showItems uses safe calls, so items arriving earlier are
     * dropped.
     */
    private var adapter: ItemDetailsAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.inventory_fragment, container, false)

        EventBus.getDefault().post(HeaderTitleEvent(getString(R.string.inventory)))

        ViewCompat.setBackgroundTintList(
            view.buttonBack,
            ColorStateList.valueOf(Config.primaryColor)
        )

        view.buttonBack.setOnClickListener {
            activity?.onBackPressed()
        }

        // The column count comes from an integer resource, so it can differ by device
        // configuration.
        view.itemRecyclerView.layoutManager =
            GridLayoutManager(activity, resources.getInteger(R.integer.item_columns))

        // Starts with an empty list that showItems replaces later.
        adapter = ItemDetailsAdapter(mutableListOf(), false) {
            presenter.showDropDetails(
                it
            )
        }
        view.itemRecyclerView.adapter = adapter

        EventBus.getDefault().post(SetBackgroundEvent(Config.gameBackground))

        if (Config.menuType == MenuType.sideMenu) {
            view.buttonBack.visibility = View.GONE
            view.anchor.visibility = View.GONE
            view.buttonLine.visibility = View.GONE
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading is skipped if the fragment is not attached to an activity.
        activity?.let {
            presenter.load(it)
        }
    }

    override fun showItems(itemList: List<Item>) {
        // A non-empty list replaces the adapter's whole list and redraws every cell; an empty list
        // hides the grid and shows the no-data text instead.
        if (itemList.isNotEmpty()) {
            adapter?.itemList = itemList
            adapter?.notifyDataSetChanged()
            view?.emptyView?.visibility = View.GONE
            view?.itemRecyclerView?.visibility = View.VISIBLE
        } else {
            view?.emptyView?.visibility = View.VISIBLE
            view?.itemRecyclerView?.visibility = View.GONE
            view?.emptyView?.text = getString(R.string.no_data_available)
        }
    }

    override fun createPresenter(): InventoryPresenter<InventoryFragment> {
        return InventoryPresenter()
    }
}
