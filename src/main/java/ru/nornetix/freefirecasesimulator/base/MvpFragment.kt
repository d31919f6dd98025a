package ru.nornetix.freefirecasesimulator.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * A fragment with a presenter: created with the fragment, attached to the view once it exists and
 * detached when the view is destroyed.
 */
abstract class MvpFragment<V : MvpView, P : MvpPresenter<V>> : Fragment(), MvpView {
    lateinit var presenter: P

    abstract fun createPresenter(): P

    /** Fragment 1.0.0 has no requireView. */
    fun requireView(): View = view ?: throw IllegalStateException("$this has no view")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made in onCreate, so the presenter exists before any view; using it earlier throws, as
        // it is lateinit.
        presenter = createPresenter()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast holds because each subclass passes itself as V.
        presenter.attachView(this as V)
    }

    override fun onDestroyView() {
        // Detached before super.onDestroyView, so the presenter stops using the view while it
        // still exists.
        presenter.detachView(false)
        super.onDestroyView()
    }
}
