/*
 * Shows the items inside one case in a grid, with buttons to open the case or go back.
 * onCreateView builds the view, posts the header title, tints both buttons and installs an empty
 * ItemDetailsAdapter. onViewCreated then asks the presenter to load, and showItems, the
 * CaseDetailsPresenter.View callback, receives the Case. showItems posts the background, flattens
 * the case's item map into one list ordered by drop-rate orderId, and shows either the grid or the
 * empty view. finishFragment leaves the screen the same way the back button does.
 */
package ru.nornetix.freefirecasesimulator.base.view

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager

import kotlinx.android.synthetic.main.case_details_fragment.view.*

import org.greenrobot.eventbus.EventBus

import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.HeaderTitleEvent
import ru.nornetix.freefirecasesimulator.R
import ru.nornetix.freefirecasesimulator.SetBackgroundEvent
import ru.nornetix.freefirecasesimulator.adapter.ItemDetailsAdapter
import ru.nornetix.freefirecasesimulator.base.presenter.CaseDetailsPresenter
import ru.nornetix.freefirecasesimulator.domain.Case

class CaseDetailsFragment : BaseFragment<CaseDetailsFragment, CaseDetailsPresenter<CaseDetailsFragment>>(),
    CaseDetailsPresenter.View {

    /**
     * Created empty in onCreateView and filled later by showItems, so calls on it use safe access.
     */
    private var adapter: ItemDetailsAdapter? = null

    override fun createPresenter() = CaseDetailsPresenter<CaseDetailsFragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout: View = inflater.inflate(R.layout.case_details_fragment, container, false)

        EventBus.getDefault().post(HeaderTitleEvent(getString(R.string.caseItems)))

        ViewCompat.setBackgroundTintList(layout.buttonBack, ColorStateList.valueOf(Config.primaryColor))
        ViewCompat.setBackgroundTintList(layout.buttonOpen, ColorStateList.valueOf(Config.primaryColor))

        layout.buttonOpen.setOnClickListener {
            presenter.openCase()
        }

        layout.buttonBack.setOnClickListener {
            activity?.onBackPressed()
        }
        layout.itemRecyclerView.layoutManager = GridLayoutManager(
            activity,
            resources.getInteger(R.integer.item_columns)
        )
        // Starts with an empty list so the grid is attached before any data arrives; the trailing
        // lambda is a no-op.
        adapter =
            ItemDetailsAdapter(
                mutableListOf(), true, { }
            )
        layout.itemRecyclerView.adapter = adapter

        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading needs the activity, so nothing loads while the fragment is detached and activity
        // is null.
        activity?.let { presenter.load(it) }
    }

    override fun showItems(case: Case) {
        // The background is posted and preloaded only while a context exists; an empty
        // spinBackground falls back to Config.gameBackground.
        context?.let {
            EventBus.getDefault().post(
                SetBackgroundEvent(
                    (if (case.spinBackground.isEmpty()) Config.gameBackground else case.spinBackground)
                )
            )
            Config.preloadBlurredImage(
                (if (case.spinBackground.isEmpty()) Config.gameBackground else case.spinBackground),
                it
            )
        }
        // Drop rates with hidden items are shown only by their placeholder
        val sortedList = case.itemMap.entries.map {
            // Example: key A (hideItems false) mapped to [x, y] and key B (hideItems true) mapped
            // to [z, w] flatten to [x, y, B.placeholder], which is then sorted by ascending
            // dropRate.orderId.
            if (it.key.hideItems) listOf(it.key.placeholder) else it.value
        }
            .flatten()
            .sortedBy { it.dropRate.orderId }
            .toMutableList()
        // A case with no entries shows the no_data_available text and hides the grid.
        if (sortedList.isNotEmpty()) {
            adapter?.itemList = sortedList
            adapter?.notifyDataSetChanged()
            view?.emptyView?.visibility = View.GONE
            view?.itemRecyclerView?.visibility = View.VISIBLE
        } else {
            view?.emptyView?.visibility = View.VISIBLE
            view?.itemRecyclerView?.visibility = View.GONE
            view?.emptyView?.text = getString(R.string.no_data_available)
        }
    }


    /**
     * A close requested through the presenter goes through the same back navigation as buttonBack.
     */
    override fun finishFragment() {
        activity?.onBackPressed()
    }
}
