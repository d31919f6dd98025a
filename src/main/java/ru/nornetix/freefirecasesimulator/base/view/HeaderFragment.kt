/*
 * Renders the header: the title and plus-button visibility that the presenter passes in, and the
 * balance, shown only when Config.enableEconomic is set. The plus button forwards taps to the
 * presenter. Every setter is null-safe on the view, so a call made while there is no view does
 * nothing.
 */
package ru.nornetix.freefirecasesimulator.base.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.header_fragment.view.*
import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.R
import ru.nornetix.freefirecasesimulator.base.MvpFragment
import ru.nornetix.freefirecasesimulator.base.presenter.HeaderPresenter

/**
 * The title of the screen shown, and with the economy on the balance and the plus button to the
 * casino.
 */
class HeaderFragment : MvpFragment<HeaderFragment, HeaderPresenter<HeaderFragment>>(), HeaderPresenter.View {

    override fun createPresenter() = HeaderPresenter<HeaderFragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.header_fragment, container, false)
        view.plusButton.setOnClickListener { presenter.plusButtonClicked() }
        view.money.visibility = if (Config.enableEconomic) View.VISIBLE else View.GONE
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, which attaches the presenter, so the presenter has its view when it
        // loads with the activity.
        activity?.let { presenter.load(it) }
    }

    override fun showMoney(money: Double) {
        view?.money?.text = getString(R.string.priceDollars, "%.2f".format(money))
    }

    override fun setHeaderText(title: String) {
        view?.headerTitle?.text = title
    }

    override fun plusButtonVisibility(visible: Boolean) {
        // The button needs both the request and the economy; e.g. visible true with the economy
        // off still stays GONE.
        view?.plusButton?.visibility = if (visible && Config.enableEconomic) View.VISIBLE else View.GONE
    }
}
