/*
 * A fragment that shows a grid of casino menu items supplied by its presenter and carries out
 * three reward actions for it: opening a store page to install an app, opening this app's store
 * page to rate it, and playing a rewarded video ad. The presenter is loaded once the view exists.
 * It answers through showItems and through the open and show callbacks of its View interface. The
 * fields rewardShowCalled, rewardLoading and dialog are shared between showRewardedVideo and the
 * ad listener set up in onCreateView. They decide whether a finished load plays the ad, shows an
 * error or only ends the wait.
 */
package ru.nornetix.freefirecasesimulator.base.view

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.res.ColorStateList
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

import kotlinx.android.synthetic.main.casino_fragment.view.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.HeaderTitleEvent
import ru.nornetix.freefirecasesimulator.MenuType
import ru.nornetix.freefirecasesimulator.R
import ru.nornetix.freefirecasesimulator.SetBackgroundEvent
import ru.nornetix.freefirecasesimulator.adapter.CasinoItemAdapter
import ru.nornetix.freefirecasesimulator.base.presenter.CasinoPresenter
import ru.nornetix.freefirecasesimulator.domain.CasinoMenuItem
import ru.allaro.adssdk.AdPreferences

class CasinoFragment: BaseFragment<CasinoFragment, CasinoPresenter<CasinoFragment>>(), CasinoPresenter.View {

    /**
     * Null until onCreateView; showItems reaches it through safe calls, so a list delivered before
     * then is dropped.
     */
    private var adapter: CasinoItemAdapter? = null

    /**
     * Set in onCreateView before the first load; the non-null assertions in onCreateView and
     * loadRewardedVideoAd rely on that order.
     */
    var mRewardedVideoAd: RewardedVideoAd? = null
    /**
     * True once the user has asked for a video. Each new load clears it, so a background preload
     * finishing later neither plays the ad nor shows an error on its own.
     */
    var rewardShowCalled = false
    /**
     * True from each loadAd call until either load callback, so a tap during a load does not start
     * a second one.
     */
    var rewardLoading = false

    var dialog: ProgressDialog? = null

    override fun openInstallApp(url: String) {
        activity?.let { context ->
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=" + url)
            // With no app to open the store, nothing is opened and nothing is rewarded.
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // Leaves only the let block, so the delayed reward below is never posted.
                return@let
            }

            // after a short delay the user is given the reward
            Handler().postDelayed({
                // The app is marked as installed before the reward is given. The list is then
                // reloaded so the presenter can rebuild the items from the new state.
                AdPreferences.markAppAsInstalled(context, url)
                presenter.giveReward(context, Config.installAppReward)
                presenter.load(context)
            }, 1000)
        }
    }

    override fun openRateApp() {
        activity?.let { context ->
            val uri = Uri.parse("market://details?id=" + context.packageName)

            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                return@let
            }

            // after a short delay the user is given the reward
            Handler().postDelayed({
                // apply updates the in-memory preferences at once, so the load two lines below
                // already sees the rated flag.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(CasinoPresenter.APP_RATED_KEY, true).apply()
                presenter.giveReward(context, Config.rateAppReward)
                presenter.load(context)
            }, 1000)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view =  inflater.inflate(R.layout.casino_fragment, container, false)
        EventBus.getDefault().post(HeaderTitleEvent("", false))

        // The column count comes from resources, so it can differ between device configurations.
        view.itemRecyclerView.layoutManager = GridLayoutManager(activity, resources.getInteger(R.integer.casino_columns))
        // Starts empty; items arrive later through showItems, and each click is handed back to the
        // presenter.
        adapter = CasinoItemAdapter(
            ArrayList(),
            preview = false,
            clickListener = {
                presenter.itemClicked(it)
            })

        view.itemRecyclerView.adapter = adapter

        EventBus.getDefault().post(SetBackgroundEvent(Config.gameBackground))

        // In side-menu mode the back button, its anchor and its line are all hidden.
        if (Config.menuType == MenuType.sideMenu) {
            view.buttonBack.visibility = View.GONE
            view.anchor.visibility = View.GONE
            view.buttonLine.visibility = View.GONE
        }

        view.buttonBack.setOnClickListener {
            activity?.onBackPressed()
        }
        ViewCompat.setBackgroundTintList(view.buttonBack, ColorStateList.valueOf(Config.primaryColor))

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity)
        mRewardedVideoAd!!.rewardedVideoAdListener = object: RewardedVideoAdListener {
            override fun onRewardedVideoAdLeftApplication() {
            }

            // Reloading here also clears rewardShowCalled, so the next video waits for a tap.
            override fun onRewardedVideoAdClosed() {
                // Preload the next video ad.
                loadRewardedVideoAd()
            }

            override fun onRewardedVideoAdFailedToLoad(p0: Int) {
                Log.w("rewarded", "failed to load rewarded video $p0")
                // The error alert appears only while the user is waiting; failed background
                // preloads are just logged.
                if (rewardShowCalled)
                    activity?.alert(R.string.rewardedVideoErrorText, R.string.rewardedVideoErrorTitle) {
                        positiveButton(android.R.string.ok) {

                        }
                    }?.show()

                dialog?.cancel()
                rewardLoading = false
            }

            override fun onRewardedVideoAdLoaded() {
                Log.w("rewarded", "ad loaded")
                // If nobody asked, the ad stays loaded, and the next tap plays it at once through
                // the isLoaded branch of showRewardedVideo.
                if (rewardShowCalled)
                    mRewardedVideoAd?.show()
                rewardLoading = false
                dialog?.cancel()
            }

            override fun onRewardedVideoAdOpened() {
            }

            override fun onRewardedVideoStarted() {
            }

            override fun onRewardedVideoCompleted() {
            }

            override fun onRewarded(p0: RewardItem?) {
                // No reward is given if the fragment has lost its activity by the time the
                // callback arrives.
                activity?.let { activity ->
                    presenter.giveReward(activity, Config.rewardedVideoReward)
                }
            }
        }

        // The first load starts as soon as the view exists, so a video is often ready before the
        // first tap.
        loadRewardedVideoAd()

        return view
    }

    /**
     * Clears the show request and marks a load as running. Listener callbacks arrive later, so a
     * caller can set rewardShowCalled after this returns and still have the ad shown.
     */
    fun loadRewardedVideoAd() {
        rewardShowCalled = false
        rewardLoading = true
        mRewardedVideoAd!!.loadAd(getString(R.string.rewardedVideoKey),
            AdRequest.Builder()
                .addTestDevice("39E28B6FAB63108DBCA6E1D2A8CE85C4")
                .build())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter needs the activity as context; if the fragment is detached, nothing is
        // loaded.
        activity?.let {
            presenter.load(it)
        }
    }

    override fun showItems(itemList: List<CasinoMenuItem>) {
        // A non-empty list replaces the adapter's list as a whole and redraws it. An empty list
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

    override fun showRewardedVideo() {
        if (mRewardedVideoAd?.isLoaded == true) {
            mRewardedVideoAd?.show()
        } else {
            // A load already in flight is not restarted; only the progress dialog is shown, and
            // the listener cancels it when that load ends. A dialog from an earlier tap is closed
            // first, as only the newest one is kept.
            dialog?.cancel()
            if (!rewardLoading) {
                dialog = requireActivity().indeterminateProgressDialog("Loading?")
                dialog?.show()

                // retry
                loadRewardedVideoAd()
            } else {
                dialog = requireActivity().indeterminateProgressDialog("Loading?")
                dialog?.show()
            }
        }
        // Set after the possible retry, because loadRewardedVideoAd clears it.
        rewardShowCalled = true
    }

    override fun onPause() {
        // The ad is paused and resumed together with the fragment.
        mRewardedVideoAd?.pause(activity)
        super.onPause()
    }

    override fun onResume() {
        mRewardedVideoAd?.resume(activity)
        super.onResume()
    }

    /**
     * The ad instance is shared app-wide, so it lets go of this screen's listener with the view that
     * set it; the progress dialog that listener would have closed goes with it.
     */
    override fun onDestroyView() {
        mRewardedVideoAd?.rewardedVideoAdListener = null
        dialog?.cancel()
        super.onDestroyView()
    }

    override fun createPresenter(): CasinoPresenter<CasinoFragment> {
        // Each call returns a new presenter with no state carried over.
        return CasinoPresenter()
    }

}
