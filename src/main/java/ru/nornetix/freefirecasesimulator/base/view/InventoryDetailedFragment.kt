/*
 * Shows one inventory item in detail and lets the user delete or sell it. onCreateView inflates
 * the layout, tints the back and delete buttons and wires their clicks, then onViewCreated asks
 * the presenter to load. showDrop, the presenter's View callback, fills the color line, validity
 * text, title, price and gradient background, then starts the star rotation and the scale-in of
 * the item image. setHeaderVisibility hides the shared header through an EventBus event.
 */
package ru.nornetix.freefirecasesimulator.base.view

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.inventory_details_fragment.view.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.withAlpha

import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.HeaderVisibilityEvent
import ru.nornetix.freefirecasesimulator.R
import ru.nornetix.freefirecasesimulator.base.presenter.InventoryDetailedPresenter
import ru.nornetix.freefirecasesimulator.domain.Item

class InventoryDetailedFragment :
    BaseFragment<InventoryDetailedFragment, InventoryDetailedPresenter<InventoryDetailedFragment>>(),
    InventoryDetailedPresenter.View {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.inventory_details_fragment, container, false)

        ViewCompat.setBackgroundTintList(
            view.buttonBack,
            ColorStateList.valueOf(Config.primaryColor)
        )

        view.buttonBack.setOnClickListener {
            activity?.onBackPressed()
        }

       // context is null when the fragment is detached, and then the delete button keeps its
       // default tint.
       context?.let {
            ViewCompat.setBackgroundTintList(
                view.deleteButton,
                ColorStateList.valueOf(ContextCompat.getColor(it, R.color.discardColor))
            )
        }

        // deleteSelected is called before onBackPressed, while the activity is still reachable; if
        // activity is null, neither the delete nor the navigation happens.
        view.deleteButton.setOnClickListener {
            activity?.let { presenter.deleteSelected(it) }
            activity?.onBackPressed()
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // load runs only after the view exists, because showDrop reads view!! and would throw
        // otherwise.
        presenter.load()
    }

    override fun showDrop(item: Item) {
        // Throws if showDrop is called while the fragment has no view.
        val dropView = view!!.dropView!!
        // Color falls back in order: the item's own color, then the configured color for its drop
        // rate, then blue. For example, with item.color null and no entry for its rate, the result
        // is Color.BLUE.
        val baseColor = item.color ?: Config.itemColors[item.skinDropRate] ?: Color.BLUE

        view!!.colorLine.setBackgroundColor(baseColor)
        context?.let { ct ->
            Glide.with(ct).load(R.drawable.smoke).into(view!!.smoke)
            // days == 0 means the item is owned with no time limit, so the clock is hidden.
            if (item.days != 0) {
                view?.clockIconInventoryDetails?.visibility = View.VISIBLE
            } else {
                view?.clockIconInventoryDetails?.visibility = View.GONE
            }
            // 0 shows the owned label and 1 shows the singular string; any other value, such as 7,
            // is passed into the days format string.
            when (item.days) {
                0 -> view?.validTimeInventoryDetails?.text = getString(R.string.owned)
                1 -> view?.validTimeInventoryDetails?.text = getString(R.string.oneDay)
                else -> view?.validTimeInventoryDetails?.text =
                    getString(R.string.days, item.days)
            }

            val starAnim = AnimationUtils.loadAnimation(ct, R.anim.rotate)
            view?.star?.let {
                Glide.with(ct).load(R.drawable.star2).into(it)
                it.setColorFilter(baseColor)
                it.startAnimation(starAnim)
            }

            // The button reads as sell only when the economy is enabled and the item has a price;
            // otherwise it reads as delete.
            view?.deleteButton?.text = getString(
                if (Config.enableEconomic && item.realPrice != null) R.string.sell else R.string.delete
            )

            // fromHtml renders any markup in the names, and the stattrack prefix carries its own
            // trailing space.
            view?.dropTitle?.text = Html.fromHtml(
                "${if (item.isStattrack) "${getString(R.string.stattrack)} " else ""}" +
                        "${item.name} | ${item.skinName}"
            )

            // Without a price, the subtitle is left as it is. The price is formatted to two
            // decimals in the default locale, so 3.5 becomes "3.50".
            item.realPrice?.let {
                view?.dropSubtitle?.let { view ->
                    view.text = activity?.getString(
                        R.string.priceDollars,
                        String.format("%.2f", it)
                    )
                }
            }

            // An alpha of 220 out of 255 keeps the item color mostly opaque at the bottom of the
            // gradient.
            val blurColor = baseColor.withAlpha(220)
            dropView.background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    ContextCompat.getColor(ct, R.color.transparentLight),
                    blurColor
                )
            )
            Config.getImage(item.image, dropView.findViewById(R.id.dropImage))

            dropView.visibility = View.VISIBLE

            // Scales from 0 to full size around the image center, with both pivots at 0.5 relative
            // to the image itself.
            val dropAnim = ScaleAnimation(
                0f,
                1f,
                0f,
                1f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            dropAnim.duration = 300
            // fillAfter keeps the image at full size once the 300 ms animation ends.
            dropAnim.fillAfter = true
            dropView.findViewById<ImageView>(R.id.dropImage).startAnimation(dropAnim)
        }
    }

    override fun setHeaderVisibility() {
        EventBus.getDefault().post(HeaderVisibilityEvent(false))
    }

    override fun createPresenter(): InventoryDetailedPresenter<InventoryDetailedFragment> {
        return InventoryDetailedPresenter()
    }
}
