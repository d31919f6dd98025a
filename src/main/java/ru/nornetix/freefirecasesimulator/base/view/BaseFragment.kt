package ru.nornetix.freefirecasesimulator.base.view

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import org.greenrobot.eventbus.EventBus
import ru.nornetix.freefirecasesimulator.HeaderVisibilityEvent
import ru.nornetix.freefirecasesimulator.base.MvpFragment

/**
 * A content screen: shows the header when it is shown, unless it overrides setHeaderVisibility.
 */
abstract class BaseFragment<V : MvpView, P : MvpPresenter<V>> : MvpFragment<V, P>() {

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a screen reached again by back shows the header again.
        setHeaderVisibility()
    }

    /**
     * A screen without the header overrides this to post false.
     */
    open fun setHeaderVisibility() {
        EventBus.getDefault().post(HeaderVisibilityEvent(true))
    }
}
