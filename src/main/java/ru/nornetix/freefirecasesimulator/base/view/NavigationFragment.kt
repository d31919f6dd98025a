/*
 * Bottom navigation fragment that highlights the active tab and sends button clicks to the
 * presenter, with most clicks gated behind a one-time fullscreen ad. onAttach creates and loads
 * the banner only while Config.startAdShown is false. showFullscreen then either shows the ad and
 * defers the navigation until it closes, or runs the navigation at once. Config.startAdShown is
 * global state that becomes true when the ad opens, so every later click skips the ad.
 */
package ru.nornetix.freefirecasesimulator.base.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdListener

import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.R
import ru.nornetix.freefirecasesimulator.SettingsDialogBuilder
import ru.nornetix.freefirecasesimulator.base.MvpFragment
import ru.nornetix.freefirecasesimulator.base.presenter.NavigationPresenter
import ru.nornetix.freefirecasesimulator.navigation.NavigationButton
import ru.allaro.adssdk.FullscreenBanner

class NavigationFragment : MvpFragment<NavigationFragment, NavigationPresenter<NavigationFragment>>(),
    NavigationPresenter.View {

    /**
     * Stays null when the start ad was already shown at attach time, and then showFullscreen
     * always runs its callback directly.
     */
    var fullscreenBanner: FullscreenBanner? = null

    /**
     * Resets all five buttons to the dark background so that only one ends up highlighted, then
     * gives the button picked by the exhaustive when the accent color. Because it uses
     * requireView, calling it before onCreateView or after the view is destroyed throws.
     */
    override fun setActiveButton(navigationButton: NavigationButton) {
        requireView().findViewById<ImageView>(R.id.casesButton).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparentBackgroundDark))
        requireView().findViewById<ImageView>(R.id.inventoryButton).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparentBackgroundDark))
        requireView().findViewById<ImageView>(R.id.settingsButton).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparentBackgroundDark))
        requireView().findViewById<ImageView>(R.id.casinoButton).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparentBackgroundDark))
        requireView().findViewById<ImageView>(R.id.leaderboardButton).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparentBackgroundDark))

        when (navigationButton) {
            NavigationButton.cases -> requireView().findViewById<ImageView>(R.id.casesButton)
            NavigationButton.inventory -> requireView().findViewById<ImageView>(R.id.inventoryButton)
            NavigationButton.casino -> requireView().findViewById<ImageView>(R.id.casinoButton)
            NavigationButton.settings -> requireView().findViewById<ImageView>(R.id.settingsButton)
            NavigationButton.leaderboard -> requireView().findViewById<ImageView>(R.id.leaderboardButton)
        }.setBackgroundColor(Config.accentColor)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.navigation_fragment, container, false)
        // Starts with no button highlighted until the presenter calls setActiveButton.
        view.findViewById<ImageView>(R.id.casesButton).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparentBackgroundDark))
        view.findViewById<ImageView>(R.id.inventoryButton).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparentBackgroundDark))
        view.findViewById<ImageView>(R.id.settingsButton).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparentBackgroundDark))
        view.findViewById<ImageView>(R.id.leaderboardButton).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparentBackgroundDark))
        view.findViewById<ImageView>(R.id.casinoButton).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparentBackgroundDark))

        view.findViewById<View>(R.id.casesButton).setOnClickListener {
            showFullscreen { presenter.openCaseList() }
        }
        view.findViewById<View>(R.id.inventoryButton).setOnClickListener {
            showFullscreen { presenter.openInventory() }
        }
        // The leaderboard is the only button that navigates without going through the ad gate.
        view.findViewById<View>(R.id.leaderboardButton).setOnClickListener {
            presenter.showLeaderboard()
        }
        // When the economy is disabled the casino button is hidden; its listener is still attached
        // but cannot be tapped while the button is GONE.
        view.findViewById<View>(R.id.casinoButton).visibility = if (Config.enableEconomic) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.casinoButton).setOnClickListener {
            showFullscreen { presenter.openCasino() }
        }

        view.findViewById<View>(R.id.settingsButton).setOnClickListener {
            // context can be null if the fragment detached while the ad was on screen, and in that
            // case no dialog opens.
            showFullscreen { context?.let { SettingsDialogBuilder.build(it, inflater).show() } }
        }

        return view
    }

    override fun createPresenter() = NavigationPresenter<NavigationFragment>()

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // The banner is created and loaded only if the start ad has not been shown yet. context!!
        // throws if the context passed in is null.
        if (!Config.startAdShown) {
            fullscreenBanner = FullscreenBanner(context!!)
            fullscreenBanner?.load()
        }
    }

    // Shows the start interstitial once if it is ready; the callback runs after it closes or right away.
    fun showFullscreen(callback: () -> Unit) {
        // Each call replaces the listener, so only the latest click's callback runs when the ad
        // closes. For example, tapping inventory shows the ad, onAdOpened sets the flag, and
        // closing the ad calls openInventory.
        fullscreenBanner?.adListener = object : AdListener() {
            override fun onAdOpened() {
                Config.startAdShown = true
            }

            override fun onAdClosed() {
                callback()
            }

            override fun onAdLoaded() {}

            override fun onAdFailedToLoad(errorCode: Int) {}

            override fun onAdLeftApplication() {}
        }
        // If the ad has not finished loading, or failed to load, the navigation runs immediately
        // and the ad can still appear on a later gated click.
        if (!Config.startAdShown && fullscreenBanner != null && fullscreenBanner!!.isLoaded) {
            fullscreenBanner?.show()
        } else {
            callback()
        }
    }
}
