/*
 * Holds one skin item that is stored through Room and built from JSON by fromJson. Room ignores
 * dropRate, and both lateinit fields must be set before they are read.
 */
package ru.nornetix.freefirecasesimulator.domain

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import org.json.JSONObject

@Entity
data class Item(
    @PrimaryKey(autoGenerate = true) var uid: Int?,
    val name: String,
    val skinName: String,
    val price: Double?,
    val stattrackPrice: Double?,
    var isStattrack: Boolean = false,
    val image: String,
    val itemPreview: String,
) {
    var color: Int? = null
    @Ignore
    lateinit var dropRate:DropRate

    lateinit var skinDropRate: String

    var days: Int = 0


    /**
     * Uses stattrackPrice when isStattrack is set and falls back to price if it is null. For
     * example, price 2.0 with a null stattrackPrice gives 2.0.
     */
    val realPrice: Double?
        get() = if (isStattrack) {
            stattrackPrice ?: price
        } else {
            price
        }


    companion object {
        fun fromJson(json: JSONObject): Item {
            val itemName = json.getString("itemName")
            val skinName = json.getString("skinName")
            // Price text that is not a number becomes null instead of throwing, but getString
            // throws if the key is missing.
            val price = json.getString("itemPrice").toDoubleOrNull()
            val skinImg = json.getString("skinImg")
            val skinPreview = if (json.has("skinPreview")) json.getString("skinPreview") else ""
            val stattrackPrice = if (json.has("stattrackPrice")) {
                json.getString("stattrackPrice").toDoubleOrNull()
            } else {
                null
            }
            return Item(
                null,
                itemName,
                skinName,
                price,
                stattrackPrice,
                false,
                skinImg,
                skinPreview
            )
        }
    }
}
