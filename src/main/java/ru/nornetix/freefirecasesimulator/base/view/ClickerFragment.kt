/*
 * Runs the clicker screen: it posts its title to the header, and the presenter, loaded with the
 * activity, shows the case image and the balance. Taps are counted against clickCounter in
 * ClickerViewModel. That view model is scoped to the activity, so the count outlives this fragment
 * and its view.
 */
package ru.nornetix.freefirecasesimulator.base.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import kotlinx.android.synthetic.main.clicker_fragment.view.*
import org.greenrobot.eventbus.EventBus
import ru.nornetix.freefirecasesimulator.ClickerViewModel
import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.HeaderTitleEvent
import ru.nornetix.freefirecasesimulator.R
import ru.nornetix.freefirecasesimulator.base.presenter.ClickerPresenter
import ru.nornetix.freefirecasesimulator.domain.Case

/**
 * Each tap on the case pays the clicker reward while clicks are left.
 */
class ClickerFragment : BaseFragment<ClickerFragment, ClickerPresenter<ClickerFragment>>(), ClickerPresenter.View {

    override fun createPresenter() = ClickerPresenter<ClickerFragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.clicker_fragment, container, false)
        // Posted from onCreateView, so the title is set again each time the view is made.
        EventBus.getDefault().post(HeaderTitleEvent(getString(R.string.clickerName)))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val clickerViewModel = ViewModelProviders.of(requireActivity()).get(ClickerViewModel::class.java)
        view.caseImage.setOnClickListener {
            // A tap pays only while the count is above 0, and a null count reads as 0; the
            // presenter is called first, then clickerViewModel.click().
            if ((clickerViewModel.clickCounter.value ?: 0) > 0) {
                presenter.click(requireActivity())
                clickerViewModel.click()
            }
        }
        // Tied to the view's lifecycle, so observing stops with the view and a new view subscribes
        // again.
        clickerViewModel.clickCounter.observe(viewLifecycleOwner, Observer { view.clicksLeft.text = it.toString() })
        activity?.let { presenter.load(it) }
    }

    override fun showCase(case: Case) = Config.getImage(case.image, requireView().caseImage)

    override fun showMoney(money: Double) {
        // Null-safe on view, so a call with no view does nothing; e.g. 3.5 shows as "3.50" inside
        // priceDollars.
        view?.clickerMoney?.text = getString(R.string.priceDollars, "%.2f".format(money))
    }
}
