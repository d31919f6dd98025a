package ru.nornetix.freefirecasesimulator

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.room.Room
import java.util.concurrent.Executors
import ru.nornetix.freefirecasesimulator.db.AppDatabase
import ru.nornetix.freefirecasesimulator.db.MIGRATION_1_2
import ru.nornetix.freefirecasesimulator.db.MIGRATION_2_3
import ru.nornetix.freefirecasesimulator.domain.Item

/**
 * The saved items, newest first. Inserts and deletes run in order on one background thread.
 */
class InventoryViewModel(application: Application) : AndroidViewModel(application) {
    private val database = Room.databaseBuilder(application, AppDatabase::class.java, DATABASE_NAME)
        .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
        .build()
    /**
     * One thread runs writes in call order, so a delete never overtakes the insert that gave the
     * item its uid.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Room fills this LiveData only while something observes it.
     */
    val inventory: LiveData<List<Item>> = database.itemDao().getAll()

    fun addItem(item: Item) = executor.execute {
        // The row id becomes the uid, so deleting this same item later finds its row.
        item.uid = database.itemDao().insert(item).toInt()
    }

    fun deleteItem(item: Item) = executor.execute { database.itemDao().delete(item) }

    override fun onCleared() {
        // Closing is queued behind pending writes; shutdown still runs tasks already queued, so
        // they finish first.
        executor.execute { database.close() }
        executor.shutdown()
    }

    companion object {
        const val DATABASE_NAME = "inventory.db"
    }
}
