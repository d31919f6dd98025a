/*
 * Room database for the Item table at schema version 3, reached through itemDao.
 */
package ru.nornetix.freefirecasesimulator.db

import androidx.room.Database
import androidx.room.RoomDatabase
import ru.nornetix.freefirecasesimulator.domain.Item

@Database(entities = [Item::class], version = 3)
abstract class AppDatabase : RoomDatabase() {
    abstract fun itemDao(): ItemDao
}
