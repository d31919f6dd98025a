/*
 * Tests InventoryViewModel storage: items added and deleted through the model come back from its
 * inventory LiveData newest first. A second model instance reads the same stored rows, and a
 * database made at schema version 1 is migrated when it is opened. Because the list arrives
 * asynchronously, each check polls with waitUntil.
 */
package ru.nornetix.freefirecasesimulator

import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.Observer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.nornetix.freefirecasesimulator.domain.Item

class InventoryTest : AppTestBase() {

    /**
     * Subscribes for good and returns a getter of the latest list. The getter gives null until the
     * first emission, so null means nothing has been delivered yet, which is not the same as an
     * empty list.
     */
    private fun InventoryViewModel.items(): () -> List<Item>? {
        var latest: List<Item>? = null
        inventory.observeForever(Observer { latest = it })
        return { latest }
    }

    /**
     * skinDropRate is set again on the copy so that the stored item carries it, which the end of
     * the first test reads back.
     */
    private fun Item.saved() = copy().also { it.skinDropRate = skinDropRate }

    @Test
    fun itemsComeBackNewestFirstAndDeletedOnesAreGone() {
        val model = InventoryViewModel(app)
        val items = model.items()
        // Takes the first item of cases 0 and 1, so Config must hold at least two cases.
        val first = Config.caseList[0].itemMap.values.flatten()[0].saved()
        val second = Config.caseList[1].itemMap.values.flatten()[0].saved()
        model.addItem(first)
        model.addItem(second)
        assertTrue(waitUntil { items()?.size == 2 })
        // Newest first: the item added second comes back first.
        assertEquals(listOf(second.name, first.name), items()!!.map { it.name })

        model.deleteItem(second)
        assertTrue(waitUntil { items()?.size == 1 })

        // A fresh model has no state of its own, so this list comes from the database.
        val items2 = InventoryViewModel(app).items()
        assertTrue(waitUntil { items2() != null })
        assertEquals(listOf(first.name), items2()!!.map { it.name })
        assertEquals(first.skinDropRate, items2()!![0].skinDropRate)
    }

    @Test
    fun migrationsTakeAVersionOneInventoryToVersionThree() {
        val file = app.getDatabasePath(InventoryViewModel.DATABASE_NAME)
        file.parentFile!!.mkdirs()
        // Builds the old table by hand. It has no isStattrack or color columns and holds one row
        // with 7 days.
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE Item (uid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, skinName TEXT NOT NULL, " +
                "price REAL, image TEXT NOT NULL, itemPreview TEXT NOT NULL, skinDropRate TEXT, days INTEGER NOT NULL)")
            it.execSQL("INSERT INTO Item (name, skinName, price, image, itemPreview, skinDropRate, days) VALUES ('old', 'skin', 2.5, 'img', '', 'rare', 7)")
            // Stamping version 1 makes the next open run every migration from 1 onward.
            it.version = 1
        }
        val items = InventoryViewModel(app).items()
        assertTrue(waitUntil { items() != null })
        val old = items()!!.single()
        assertEquals("old", old.name)
        assertEquals(7, old.days)
        // The migrated row gets false for isStattrack and null for color, while its existing
        // values such as days are kept.
        assertEquals(false, old.isStattrack)
        assertEquals(null, old.color)
    }
}
