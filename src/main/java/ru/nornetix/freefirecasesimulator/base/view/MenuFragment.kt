/*
 * Builds the main menu screen: it inflates the layout, tints its four buttons with
 * Config.primaryColor, and sends each button tap through showFullscreen before the presenter or
 * the settings dialog acts. The FullscreenBanner is created and loaded in onAttach only while
 * Config.startAdShown is false. Once the banner opens, that flag is set and later taps run their
 * action directly. The header title, header visibility and background are changed by posting
 * events on the default EventBus.
 */
package ru.nornetix.freefirecasesimulator.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.core.view.ViewCompat

import com.google.android.gms.ads.AdListener

import org.greenrobot.eventbus.EventBus

import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.HeaderTitleEvent
import ru.nornetix.freefirecasesimulator.HeaderVisibilityEvent
import ru.nornetix.freefirecasesimulator.R
import ru.nornetix.freefirecasesimulator.SetBackgroundEvent
import ru.nornetix.freefirecasesimulator.SettingsDialogBuilder
import ru.nornetix.freefirecasesimulator.base.presenter.MenuPresenter
import ru.allaro.adssdk.FullscreenBanner

class MenuFragment : BaseFragment<MenuFragment, MenuPresenter<MenuFragment>>(), MenuPresenter.View {
    override fun createPresenter(): MenuPresenter<MenuFragment> = MenuPresenter()

    /**
     * Stays null when the banner was already shown before this fragment attached, so
     * showFullscreen then only runs callbacks.
     */
    var fullscreenBanner: FullscreenBanner? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        if (!Config.startAdShown) {
            // The !! throws if onAttach is given a null context.
            fullscreenBanner = FullscreenBanner(context!!)

            fullscreenBanner?.load()

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.menu_fragment, container, false)
        // Posting an empty title clears the header text while the menu is visible.
        EventBus.getDefault().post(HeaderTitleEvent(""))

        view.findViewById<Button>(R.id.openCases).setOnClickListener {
            showFullscreen { presenter.openCaseList() }
        }

        view.findViewById<Button>(R.id.inventory).setOnClickListener {
            showFullscreen { presenter.openInventory() }
        }

        // When Config.enableEconomic is false the button is gone, so the casino listener below
        // cannot be reached.
        view.findViewById<Button>(R.id.bonuses).visibility =
            if (Config.enableEconomic) View.VISIBLE else View.GONE

        view.findViewById<Button>(R.id.bonuses).setOnClickListener {
            showFullscreen { presenter.openCasino() }
        }


        Config.getImage(Config.logo, view.findViewById(R.id.logo))

        ViewCompat.setBackgroundTintList(view.findViewById<Button>(R.id.openCases),
            ColorStateList.valueOf(Config.primaryColor))
        ViewCompat.setBackgroundTintList(view.findViewById<Button>(R.id.inventory),
            ColorStateList.valueOf(Config.primaryColor))
        ViewCompat.setBackgroundTintList(view.findViewById<Button>(R.id.settings),
            ColorStateList.valueOf(Config.primaryColor))
        ViewCompat.setBackgroundTintList(view.findViewById<Button>(R.id.bonuses),
            ColorStateList.valueOf(Config.primaryColor))



        view.findViewById<Button>(R.id.settings).setOnClickListener {
            // The context is read at tap time; a tap on a detached fragment does nothing.
            context?.let { context ->
                showFullscreen {
                    SettingsDialogBuilder.build(context, inflater).show()
                }

            }
        }

        EventBus.getDefault().post(SetBackgroundEvent(Config.gameBackground))

        return view
    }

    // Shows the start interstitial once if it is ready, otherwise runs the action right away
    fun showFullscreen(callback: () -> Unit) {
        // The listener is replaced on every call, so closing the banner runs only the callback
        // from the most recent tap.
        fullscreenBanner?.let { banner ->
            banner.adListener = object : AdListener() {
                override fun onAdOpened() {
                    Config.startAdShown = true
                }

                // The action waits until the user closes the banner, not when it opens.
                override fun onAdClosed() {
                    callback()
                }

                override fun onAdFailedToLoad(error: Int) {

                }

                override fun onAdLeftApplication() {

                }

                override fun onAdLoaded() {

                }
            }
        }

        // After onAdOpened sets this flag, every later tap skips the banner entirely.
        if (Config.startAdShown) {
            callback()
            return
        }

        val banner = fullscreenBanner

        // If the banner has not finished loading, the action runs at once and the banner stays
        // unshown, so a later tap can still show it.
        if (banner != null && banner.isLoaded) {
            banner.show()
        } else {
            callback()
        }



    }


    override fun setHeaderVisibility() {
        // Hides the shared header while this menu is shown.
        EventBus.getDefault().post(HeaderVisibilityEvent(false))
    }
}
