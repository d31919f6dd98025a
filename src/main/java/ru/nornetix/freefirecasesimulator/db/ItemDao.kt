/*
 * Room access to stored items: a live list with the newest uid first, insert returning the new row
 * id, and delete.
 */
package ru.nornetix.freefirecasesimulator.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import ru.nornetix.freefirecasesimulator.domain.Item

@Dao
interface ItemDao {
    @Query("SELECT * FROM item order by uid desc")
    fun getAll(): LiveData<List<Item>>

    @Insert
    fun insert(item: Item): Long

    @Delete
    fun delete(item: Item)
}
