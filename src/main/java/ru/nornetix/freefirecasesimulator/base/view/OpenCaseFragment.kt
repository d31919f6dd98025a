/*
 * Runs the case-opening screen: a horizontal strip of items scrolls to stop on the dropped item,
 * then a reveal panel shows that item with save and discard buttons. onViewCreated starts the
 * presenter, which calls back through showItems, showDrop, updateLeaderboards, setHeaderVisibility
 * and finishFragment. showItems fills the adapter and, after the first layout, scrolls the strip
 * toward the drop. A scroll listener plays tick and stop sounds and calls presenter.scrollEnded
 * when scrolling goes idle. The paused and playSound flags gate every sound, and the fullscreen
 * banner created in onCreateView is cancelled in onDestroyView.
 */
package ru.nornetix.freefirecasesimulator.base.view

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.yandex.metrica.YandexMetrica
import kotlin.random.Random
import kotlinx.android.synthetic.main.open_case_fragment.view.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.withAlpha
import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.HeaderVisibilityEvent
import ru.nornetix.freefirecasesimulator.R
import ru.nornetix.freefirecasesimulator.Repository
import ru.nornetix.freefirecasesimulator.UpdateLeaderboardEvent
import ru.nornetix.freefirecasesimulator.adapter.ItemSpinAdapter
import ru.nornetix.freefirecasesimulator.base.presenter.OpenCasePresenter
import ru.nornetix.freefirecasesimulator.domain.Case
import ru.nornetix.freefirecasesimulator.domain.Item
import ru.nornetix.freefirecasesimulator.getLeaderboardValue
import ru.nornetix.freefirecasesimulator.putLeaderboardValue
import ru.allaro.adssdk.FullscreenBanner

@SuppressLint("ClickableViewAccessibility")
class OpenCaseFragment : BaseFragment<OpenCaseFragment, OpenCasePresenter<OpenCaseFragment>>(),
    OpenCasePresenter.View {

    /**
     * Set by onPause and onResume, so sounds stay muted while the fragment is not resumed.
     */
    private var paused = false
    /**
     * Read once when the view is created from the "play_sound" preference, which defaults to true.
     */
    private var playSound = false
    private var adapter: ItemSpinAdapter? = null
    /**
     * Seeded with the current nanoTime and used only to vary where inside the drop cell the strip
     * stops.
     */
    private val random = Random(System.nanoTime())
    /**
     * Assigned in onCreateView and cancelled in onDestroyView, so it lives as long as the view.
     */
    private lateinit var fullscreenBanner: FullscreenBanner

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.open_case_fragment, container, false)
        // Keeps the fragment instance across configuration changes, so fields such as adapter and
        // random are kept too.
        retainInstance = true

        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        playSound = prefs.getBoolean("play_sound", true)

        rootView.poiRecyclerView.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // Starts empty; showItems later replaces its list.
        adapter = ItemSpinAdapter(mutableListOf())
        rootView.poiRecyclerView.adapter = adapter

        // Returning true consumes every touch on clickHolder, so those touches do not reach the
        // views underneath.
        rootView.clickHolder.setOnTouchListener { _, _ ->
            true
        }

        // showRateUsDialog is the callback handed to showRateUsDialogIfNeeded: on true it opens
        // the store page for this package, and in both cases it then closes the screen with
        // onBackPressed.
        activity?.let { nonNullActivity ->
            val showRateUsDialog: (Boolean) -> Unit = {
                if (it) {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("market://details?id=${nonNullActivity.packageName}")
                    }
                    // With no app to open the store, the screen just closes.
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                activity?.onBackPressed()
            }
            // The save button is tinted with Config.primaryColor and the discard button with the
            // discardColor resource.
            ViewCompat.setBackgroundTintList(rootView.saveDrop, ColorStateList.valueOf(Config.primaryColor))
            ViewCompat.setBackgroundTintList(
                rootView.discardDrop,
                ColorStateList.valueOf(ContextCompat.getColor(nonNullActivity, R.color.discardColor))
            )
            // Loaded here so the ad may be ready by the time a button is pressed.
            fullscreenBanner = FullscreenBanner(nonNullActivity)
            fullscreenBanner.load()

            // Only two callbacks act: closing the ad leaves the screen, and opening it sets
            // Config.startAdShown.
            fullscreenBanner.adListener = object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                }

                override fun onAdLeftApplication() {
                }

                override fun onAdLoaded() {
                }

                override fun onAdClosed() {
                    activity?.onBackPressed()
                }

                override fun onAdOpened() {
                    Config.startAdShown = true
                }
            }

            // Clears the pending drop fields in Repository, then leaves in one of three ways. If
            // the rate dialog is shown, the event is reported and the callback closes the screen.
            // Otherwise a loaded ad is shown and onAdClosed closes the screen. With neither, the
            // screen closes at once.
            rootView.saveDrop.setOnClickListener {
                Repository.dropCase = null
                Repository.dropItem = null
                Repository.selectedItem = null

                if (!nonNullActivity.showRateUsDialogIfNeeded(
                        showRateUsDialog
                    )
                ) {
                    if (fullscreenBanner.isLoaded) {
                        fullscreenBanner.show()
                    } else {
                        activity?.onBackPressed()
                    }
                } else {
                    YandexMetrica.reportEvent("rate_dialog_opened")
                }
            }

            rootView.discardDrop.setOnClickListener {
                // Hands the drop to the presenter first, then follows the same exit order as the
                // save button.
                presenter.discardDrop(nonNullActivity)

                if (!nonNullActivity.showRateUsDialogIfNeeded(
                        showRateUsDialog
                    )
                ) {
                    if (fullscreenBanner.isLoaded) {
                        fullscreenBanner.show()
                    } else {
                        activity?.onBackPressed()
                    }
                } else {
                    YandexMetrica.reportEvent("rate_dialog_opened")
                }
            }
        }

        return rootView
    }

    /**
     * Only items whose dropRate name is "uncommon" count. The stored value is raised by one and
     * saved, and the new total is posted on the EventBus, so a stored 4 becomes 5.
     */
    override fun updateLeaderboards(dropItem: Item) {
        activity?.let {
            if (dropItem.dropRate.name == "uncommon") {
                val id = getString(R.string.leaderboard_arcane)
                val newValue = it.getLeaderboardValue(id) + 1
                Log.d("leaderboard", "Update id=$id value=$newValue")
                it.putLeaderboardValue(id, newValue)
                EventBus.getDefault().post(UpdateLeaderboardEvent(id, newValue))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fullscreenBanner.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Started after the view exists, because callbacks such as showDrop dereference view with
        // !!.
        presenter.load()
    }

    @SuppressLint("SetTextI18n")
    override fun showDrop(case: Case, item: Item) {
        // Throws if this is called while the fragment has no view.
        val view = view!!
        val dropView = view.dropView!!
        // Hides the strip and its selector so only the reveal panel is seen.
        view.poiRecyclerView?.visibility = View.INVISIBLE
        view.spinSelector?.visibility = View.INVISIBLE
        Config.getImage(case.image, view.caseImage)
        // Color falls back in order: the item's own color, then Config.itemColors for its
        // skinDropRate, then Color.BLUE.
        val color = item.color ?: Config.itemColors[item.skinDropRate] ?: Color.BLUE
        view.colorLine.setBackgroundColor(color)
        // An empty spinBackground falls back to Config.gameBackground.
        Config.getImage(case.spinBackground.ifEmpty { Config.gameBackground }, view.backgroundImage)
        // A days value of 0 means the item is owned without a time limit, so the clock icon is
        // hidden.
        if (item.days == 0) {
            view.clockIconOpenCase?.visibility = View.GONE
        } else {
            view.clockIconOpenCase?.visibility = View.VISIBLE
        }
        // 0 shows the owned text, 1 the single-day text, and any other value the plural text with
        // the count, such as 7.
        when (item.days) {
            0 -> view.validTimeOpenCase?.text = getString(R.string.owned)
            1 -> view.validTimeOpenCase?.text = getString(R.string.oneDay)
            else -> view.validTimeOpenCase?.text = getString(R.string.days, item.days)
        }

        context?.let { context ->

            Glide.with(context).load(R.drawable.smoke).into(view.smoke)
            val rotate = AnimationUtils.loadAnimation(context, R.anim.rotate)
            view.star?.let {
                Glide.with(context).load(R.drawable.star2).into(it)
                it.setColorFilter(color)
                it.startAnimation(rotate)
            }

            // The button reads Sell only when the economy is enabled and the item has a realPrice;
            // otherwise it reads Discard.
            view.discardDrop?.text =
                getString(if (Config.enableEconomic && item.realPrice != null) R.string.sell else R.string.discard)

            // Parsed as HTML. A StatTrak item gets the stattrack label plus a space in front, then
            // "name | skinName".
            view.dropTitle?.text = Html.fromHtml(
                "${if (item.isStattrack) "${getString(R.string.stattrack)} " else ""}${item.name} | ${item.skinName}"
            )

            // The subtitle is set only when realPrice is not null, formatted with two decimals, so
            // 3.5 shows as 3.50.
            item.realPrice?.let {
                view.dropSubtitle?.text =
                    activity?.getString(R.string.priceDollars, "%.2f".format(it))
            }

            // A vertical gradient from transparentLight at the top to the item color at alpha 220
            // at the bottom.
            dropView.background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    ContextCompat.getColor(context, R.color.transparentLight),
                    color.withAlpha(220)
                )
            )

            Config.getImage(item.image, dropView.dropImage)

            dropView.visibility = View.VISIBLE

            // Grows the image from zero to full size around its centre over 300 ms; fillAfter
            // keeps it at full size afterwards.
            val anim = ScaleAnimation(
                0f, 1f, 0f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f
            ).apply {
                duration = 300
                fillAfter = true
            }
            dropView.dropImage.startAnimation(anim)
        }
    }

    override fun showItems(case: Case, itemList: List<Item>, dropIndex: Int) {
        activity?.let {
            // The drop is stored through the presenter as soon as the list arrives, before any
            // scrolling.
            presenter.saveDrop(it)
        }
        view?.let {
            Config.getImage(case.spinBackground.ifEmpty { Config.gameBackground }, it.backgroundImage)
        }

        // Screen width in pixels, used to centre the drop cell.
        val windowManager = activity?.windowManager
        val size = Point()
        val display = windowManager?.defaultDisplay
        display?.getSize(size)
        val width = size.x
        val sounds = Repository.soundMap

        // An empty list hides the strip and adds no listeners, so scrollEnded is never triggered
        // from here.
        if (itemList.isNotEmpty()) {
            adapter?.itemList = itemList
            adapter?.notifyDataSetChanged()

            view?.poiRecyclerView?.visibility = View.VISIBLE
            val recyclerView = view!!.poiRecyclerView!!
            // Waits for layout so the strip has measured cells before scrolling; the listener
            // removes itself after the first call.
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    activity?.let {
                        // Each cell counts as 224 dp. The drop cell's left edge minus half the
                        // screen width puts that edge at the centre, and a random 1 to 221 dp
                        // moves it inside the cell. At density 2, dropIndex 30, width 1080 and
                        // random 100: 13440 - 540 + 200 = 13100 px.
                        var offset = it.resources.displayMetrics.density * 224 * dropIndex - width / 2
                        offset += random.nextInt(1, 222) * it.resources.displayMetrics.density
                        recyclerView.scrollTo(0, 0)
                        // DecelerateInterpolator(2f) makes the strip slow down sharply near its
                        // target.
                        recyclerView.smoothScrollBy(offset.toInt(), 0, DecelerateInterpolator(2f), 40)
                        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            var time: Long = 0
                            val itemSize = (224 * it.resources.displayMetrics.density).toInt()
                            // scroll distance counted towards the next tick sound
                            var delta = (-(width / 2))
                                .let { scroll ->
                                    var rest = scroll
                                    // The start value is negative, so the loop never runs and
                                    // delta starts at itemSize plus half the width. At itemSize
                                    // 448 and width 1080 that is 988, so the first scroll already
                                    // passes the tick threshold.
                                    while (rest > itemSize) {
                                        rest -= itemSize
                                    }
                                    itemSize - rest
                                }

                            override fun onScrollStateChanged(rV: RecyclerView, newState: Int) {
                                super.onScrollStateChanged(rV, newState)
                                when (newState) {
                                    RecyclerView.SCROLL_STATE_IDLE -> {
                                        // The stop sound (key 2) plays only when not paused, sound
                                        // is on and the key exists; scrollEnded is called either
                                        // way.
                                        if (!paused && playSound && sounds.indexOfKey(2) >= 0) {
                                            Repository.soundPool?.play(sounds[2], 1f, 1f, 1, 0, 1.0f)
                                        }
                                        presenter.scrollEnded()
                                    }
                                }
                            }

                            override fun onScrolled(rV: RecyclerView, dx: Int, dy: Int) {
                                super.onScrolled(rV, dx, dy)
                                // Adds up horizontal pixels scrolled; a tick is due once a full
                                // cell width has passed.
                                delta += dx
                                if (!paused && playSound && delta >= itemSize && sounds.indexOfKey(1) >= 0) {
                                    // 50_000_000 ns is 50 ms, the minimum gap between ticks; time
                                    // is updated only when a tick plays.
                                    if (System.nanoTime() - time > 50_000_000) {
                                        // The sound is played from a background thread through
                                        // doAsync.
                                        doAsync {
                                            Repository.soundPool?.play(
                                                Repository.soundMap[1],
                                                1f,
                                                1f,
                                                0,
                                                0,
                                                1.0f
                                            )
                                        }
                                        time = System.nanoTime()
                                    }
                                    // Removes whole cell widths, so delta 1000 with itemSize 448
                                    // becomes 552, then 104. This only runs inside the sound
                                    // check, so delta keeps growing while muted.
                                    while (delta > itemSize) {
                                        delta -= itemSize
                                    }
                                }
                            }
                        })
                        // Removed after the first layout so later layouts neither restart the
                        // scroll nor add more scroll listeners.
                        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    }
                }
            })
        } else {
            view?.poiRecyclerView?.visibility = View.GONE
        }
    }

    override fun setHeaderVisibility() {
        // Posts a HeaderVisibilityEvent with false for other parts of the app.
        EventBus.getDefault().post(HeaderVisibilityEvent(false))
    }

    /**
     * Closes the screen the same way the buttons do, through onBackPressed.
     */
    override fun finishFragment() {
        activity?.onBackPressed()
    }

    /**
     * Factory that BaseFragment uses to get this screen's presenter.
     */
    override fun createPresenter() = OpenCasePresenter<OpenCaseFragment>()
}
