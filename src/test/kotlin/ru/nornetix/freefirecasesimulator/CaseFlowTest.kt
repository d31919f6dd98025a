/*
 * Drives the case flow through MainActivity from the first screen: the case list, case details,
 * opening and spinning a case, saving or discarding the drop, the rate dialog, and the inventory
 * across a restart. Every step goes through real clicks and views, and waitUntil covers Room and
 * other work on background threads. Expected texts are rebuilt with the same string resources the
 * app uses, through the price and title helpers.
 */
package ru.nornetix.freefirecasesimulator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import ru.nornetix.freefirecasesimulator.adapter.CaseAdapter
import ru.nornetix.freefirecasesimulator.adapter.ItemDetailsAdapter
import ru.nornetix.freefirecasesimulator.base.view.CaseDetailsFragment
import ru.nornetix.freefirecasesimulator.base.view.CaseListFragment
import ru.nornetix.freefirecasesimulator.base.view.InventoryDetailedFragment
import ru.nornetix.freefirecasesimulator.base.view.InventoryFragment
import ru.nornetix.freefirecasesimulator.base.view.OpenCaseFragment
import ru.nornetix.freefirecasesimulator.domain.Item

class CaseFlowTest : AppTestBase() {

    /**
     * Only laid-out rows are children, so position counts visible rows.
     */
    private fun RecyclerView.text(position: Int, id: Int) =
        getChildAt(position).findViewById<TextView>(id).text.toString()

    /**
     * Matches the app's price text, e.g. 12.5 gives "12.50" inside priceDollars.
     */
    private fun price(value: Double?) = app.getString(R.string.priceDollars, "%.2f".format(value))

    /**
     * Stattrack items get the stattrack string and a space before "name | skinName".
     */
    private fun title(item: Item) =
        (if (item.isStattrack) app.getString(R.string.stattrack) + " " else "") + "${item.name} | ${item.skinName}"

    @Test
    fun caseListShowsEveryCaseAndATapOpensItsDetails() {
        val activity = start()
        activity.click(R.id.openCases)
        val list = activity.findViewById<RecyclerView>(R.id.poiRecyclerView)
        // Every case in Config.caseList has a row, with its name and price in list order.
        assertEquals(Config.caseList.size, list.adapter!!.itemCount)
        Config.caseList.forEachIndexed { i, case ->
            assertEquals(case.name, list.text(i, R.id.title))
            assertEquals(price(case.price), list.text(i, R.id.subtitle))
        }
        // A row that showed a priced case shows no price for a case without one.
        val adapter = list.adapter as CaseAdapter
        adapter.caseList = listOf(Config.caseList[0].copy(price = null))
        // Bound by hand into row 0's own holder, so the very view that showed a price is the one
        // checked.
        adapter.onBindViewHolder(list.getChildViewHolder(list.getChildAt(0)) as CaseAdapter.ViewHolder, 0)
        assertEquals("", list.text(0, R.id.subtitle))
        list.getChildAt(1).performClick()
        // The back button on the details screen returns to the case list.
        activity.click(R.id.buttonBack)
        assertTrue(activity.content() is CaseListFragment)

        // With no cases left, the list opened again shows the empty-state text and makes that view
        // visible.
        Config.caseList.clear()
        activity.onBackPressed()
        activity.click(R.id.openCases)
        assertEquals(app.getString(R.string.no_data_available), activity.text(R.id.emptyView))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun caseDetailsShowItemsByRarityWithHiddenOnesAsTheirPlaceholder() {
        val activity = start()
        activity.click(R.id.openCases)
        activity.findViewById<RecyclerView>(R.id.poiRecyclerView).getChildAt(0).performClick()
        idle()
        val case = Config.caseList[0]
        assertTrue(activity.content() is CaseDetailsFragment)
        // Opening the details posts the case's spin background, the last SetBackgroundEvent
        // recorded.
        assertEquals(case.spinBackground, (recorder.events.last() as SetBackgroundEvent).background)
        val shown = (activity.findViewById<RecyclerView>(R.id.itemRecyclerView).adapter as ItemDetailsAdapter).itemList
        assertEquals(shown.sortedBy { it.dropRate.orderId }, shown)
        // A rarity with hideItems shows only its placeholder; e.g. two visible rarities of 3 items
        // and one hidden rarity expect 7 rows.
        val expected = case.itemMap.entries.flatMap { if (it.key.hideItems) listOf(it.key.placeholder) else it.value }
        assertEquals(expected.toSet(), shown.toSet())
        // The size is checked too, since the set comparison alone would miss duplicates.
        assertEquals(expected.size, shown.size)
        // Each row's rarity corner is drawn in that row's own colour.
        val rows = activity.findViewById<RecyclerView>(R.id.itemRecyclerView)
        // The first and last laid-out rows are painted into 4x4 bitmaps, and the centre pixel must
        // equal the item's colour, or its rarity's colour when it has none.
        val corners = listOf(0, rows.childCount - 1).map { i ->
            val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
            rows.getChildAt(i).findViewById<View>(R.id.corner).background.apply { setBounds(0, 0, 4, 4) }.draw(Canvas(bitmap))
            val item = shown[rows.getChildAdapterPosition(rows.getChildAt(i))]
            bitmap.getPixel(2, 2).also { assertEquals(item.color ?: Config.itemColors[item.skinDropRate], it) }
        }
        // The test relies on the first case's first and last rows having different colours.
        assertEquals(2, corners.toSet().size)

        activity.click(R.id.buttonOpen)
        assertTrue(activity.content() is OpenCaseFragment)
    }

    @Test
    fun openingSpinsShowsTheSavedDropAndSaveReturns() {
        val activity = start()
        // openCase reads the drop from Repository right after the open button, before the spin, so
        // the title, price and days shown can be checked against it.
        val drop = activity.openCase(0)
        assertEquals(title(drop), activity.text(R.id.dropTitle))
        assertEquals(price(drop.realPrice), activity.text(R.id.dropSubtitle))
        // A drop with 0 days reads as "owned"; any other value uses the days string with the
        // count.
        val days = if (drop.days == 0) app.getString(R.string.owned) else app.getString(R.string.days, drop.days)
        assertEquals(days, activity.text(R.id.validTimeOpenCase))
        // Sounds are matched by the cache path that assetPath writes, with slashes replaced.
        val sound = { path: String -> shadowOf(Repository.soundPool).wasPathPlayed(File(app.cacheDir, path.replace('/', '_')).path) }
        assertTrue(waitUntil { sound(Config.spinSound) && sound(Config.dropSound) })
        // The drop is stored before save is tapped, so opening alone puts it in the inventory.
        assertTrue(waitUntil { activity.inventory()?.map { it.name } == listOf(drop.name) })

        activity.click(R.id.saveDrop)
        assertTrue(activity.content() is CaseDetailsFragment)
        // Save returns to the details and adds no second row.
        assertEquals(1, activity.inventory()!!.size)
    }

    @Test
    fun discardDeletesThatDropAndRefundsItsPrice() {
        val activity = start()
        val drop = activity.openCase(1)
        // Waits until the insert has landed, so the discard has a row to remove.
        assertTrue(waitUntil { activity.inventory()?.size == 1 })
        val money = activity.money()
        activity.click(R.id.discardDrop)
        assertTrue(waitUntil { activity.inventory()?.isEmpty() == true })
        // The refund is the drop's realPrice; e.g. 40.00 and 2.50 give 42.50, compared within
        // 1e-9.
        assertEquals(money + drop.realPrice!!, activity.money(), 1e-9)
        assertTrue(activity.content() is CaseDetailsFragment)
    }

    @Test
    fun theRateDialogComesOnTheTenthOpening() {
        // A stored count of 9 makes this opening the tenth, which must raise the dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("rateUsAsked", 9).commit()
        val activity = start()
        activity.openCase(0)
        activity.click(R.id.saveDrop)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.nc_utils_rate_dialog_message), shadowOf(dialog).message.toString())
        // While the dialog shows, the screen stays on OpenCaseFragment; its neutral button then
        // moves on to the details.
        assertTrue(activity.content() is OpenCaseFragment)
        dialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        assertTrue(activity.content() is CaseDetailsFragment)
    }

    @Test
    fun inventoryKeepsItemsAcrossARestartAndDetailsDeleteOne() {
        var activity = start()
        val first = activity.openCase(0)
        activity.click(R.id.saveDrop)
        // Two Backs leave the details and then the list, so the second case is opened from the
        // first screen.
        activity.onBackPressed()
        activity.onBackPressed()
        idle()
        val second = activity.openCase(1)
        activity.click(R.id.saveDrop)
        assertTrue(waitUntil { activity.inventory()?.size == 2 })

        // start() destroys and rebuilds the activity, so the two items must come back from the
        // database.
        activity = start()
        activity.click(R.id.inventory)
        val list = activity.findViewById<RecyclerView>(R.id.itemRecyclerView)
        assertTrue(waitUntil { list.adapter!!.itemCount == 2 })
        // Newest first, so the second drop heads the list.
        assertEquals(listOf(second.name, first.name), (list.adapter as ItemDetailsAdapter).itemList.map { it.name })

        val money = activity.money()
        list.getChildAt(0).performClick()
        idle()
        assertTrue(activity.content() is InventoryDetailedFragment)
        assertEquals(title(second), activity.text(R.id.dropTitle))
        assertEquals(price(second.realPrice), activity.text(R.id.dropSubtitle))
        // The details of an owned drop offer sell; tapping it returns to the inventory, removes
        // only that uid and credits its realPrice.
        assertEquals(app.getString(R.string.sell), activity.text(R.id.deleteButton))
        activity.click(R.id.deleteButton)
        assertTrue(activity.content() is InventoryFragment)
        val shown = { (activity.findViewById<RecyclerView>(R.id.itemRecyclerView).adapter as ItemDetailsAdapter).itemList }
        assertTrue(waitUntil { shown().map { it.uid } == listOf(first.uid) })
        assertEquals(money + second.realPrice!!, activity.money(), 1e-9)
    }
}
