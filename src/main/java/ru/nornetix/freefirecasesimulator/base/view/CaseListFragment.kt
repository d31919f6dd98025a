/*
 * Lists the available cases in a grid and can show a one-time fullscreen ad before a tapped case
 * is passed to the presenter. onAttach loads a FullscreenBanner only while Config.startAdShown is
 * false. showFullscreen then either shows that ad and defers the callback until onAdClosed, or
 * runs the callback at once. Config.startAdShown is shared global state set in onAdOpened, so once
 * an ad has opened, later taps skip the ad. onCreateView wires the grid, header, back button and
 * game background, onViewCreated triggers presenter.load, and showCases fills or empties the grid.
 */
package ru.nornetix.freefirecasesimulator.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.gms.ads.AdListener

import kotlinx.android.synthetic.main.case_list_fragment.view.*

import org.greenrobot.eventbus.EventBus

import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.HeaderTitleEvent
import ru.nornetix.freefirecasesimulator.MenuType
import ru.nornetix.freefirecasesimulator.R
import ru.nornetix.freefirecasesimulator.SetBackgroundEvent
import ru.nornetix.freefirecasesimulator.adapter.CaseAdapter
import ru.nornetix.freefirecasesimulator.base.presenter.CaseListPresenter
import ru.nornetix.freefirecasesimulator.domain.Case
import ru.allaro.adssdk.FullscreenBanner

class CaseListFragment : BaseFragment<CaseListFragment, CaseListPresenter<CaseListFragment>>(), CaseListPresenter.View {

    /**
     * Stays null when the start ad was already shown at attach time; showFullscreen then runs its
     * callback directly.
     */
    var fullscreenBanner: FullscreenBanner? = null

    override fun createPresenter() = CaseListPresenter<CaseListFragment>()

    private var adapter: CaseAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout: View = inflater.inflate(R.layout.case_list_fragment, container, false)

        EventBus.getDefault().post(HeaderTitleEvent(getString(R.string.caseListTitle)))

        layout.poiRecyclerView.layoutManager = GridLayoutManager(
            activity,
            resources.getInteger(R.integer.case_columns)
        )
        // Each tap goes through showFullscreen, so selectCase may wait until an ad is closed; the
        // second lambda argument is ignored.
        adapter =
            CaseAdapter(
                mutableListOf(),
                { case, _ ->
                    showFullscreen {
                        presenter.selectCase(case)
                    }
                }
            )
        layout.poiRecyclerView.adapter = adapter

        ViewCompat.setBackgroundTintList(layout.buttonBack, ColorStateList.valueOf(Config.primaryColor))

        layout.buttonBack.setOnClickListener {
            activity?.onBackPressed()
        }

        // In side-menu mode the back button, its anchor and its line are all hidden.
        if(Config.menuType == MenuType.sideMenu){
            layout.buttonBack.visibility = View.GONE
            layout.anchor.visibility = View.GONE
            layout.buttonLine.visibility = View.GONE
        }

        // Uses the shared game background rather than any case's spinBackground.
        EventBus.getDefault().post(
            SetBackgroundEvent(
                Config.gameBackground
            )
        )

        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.load()
    }

    /**
     * An empty list swaps the grid for the no_data_available message.
     */
    override fun showCases(caseList: List<Case>) {
        if (caseList.isNotEmpty()) {
            adapter?.caseList = caseList
            adapter?.notifyDataSetChanged()
            view?.emptyView?.visibility = View.GONE
            view?.poiRecyclerView?.visibility = View.VISIBLE
        } else {
            view?.emptyView?.visibility = View.VISIBLE
            view?.poiRecyclerView?.visibility = View.GONE
            view?.emptyView?.text = getString(R.string.no_data_available)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (!Config.startAdShown) {
            // Loading starts at attach so that isLoaded can already be true by the first tap.
            fullscreenBanner = FullscreenBanner(context!!)
            fullscreenBanner?.load()
        }
    }

    fun showFullscreen(callback: () -> Unit) {
        // The listener is replaced on every call, so only the callback from the latest tap runs
        // when the ad closes.
        fullscreenBanner?.adListener = object : AdListener() {
            override fun onAdLoaded() {
            }

            override fun onAdFailedToLoad(errorCode: Int) {
            }

            override fun onAdOpened() {
                // Set when the ad opens, so the ad is not shown again on any later tap.
                Config.startAdShown = true
            }

            override fun onAdLeftApplication() {
            }

            // Case selection is delayed until the user dismisses the ad.
            override fun onAdClosed() {
                callback()
            }
        }
        // The callback runs immediately when the banner is null, has not finished loading or
        // failed to load, or the ad was already shown. Example: a tap before loading completes
        // selects the case with no ad, and the banner stays available for a later tap.
        if (!Config.startAdShown && fullscreenBanner?.isLoaded == true) {
            fullscreenBanner?.show()
        } else {
            callback()
        }
    }
}
