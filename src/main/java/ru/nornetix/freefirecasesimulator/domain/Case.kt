/*
 * Builds a Case from JSON: name, optional price, images, and items grouped by drop rate. fromJson
 * turns each dropList entry into a DropRate and passes its itemList to readItems. readItems parses
 * every item with Item.fromJson, stamps it with that drop rate's values, and stores the list under
 * the DropRate key.
 */
package ru.nornetix.freefirecasesimulator.domain

import android.graphics.Color
import org.json.JSONArray
import org.json.JSONObject
import ru.nornetix.freefirecasesimulator.Config

data class Case(
    val name: String,
    val price: Double?,
    val image: String,
    val spinBackground: String,
    val itemMap: Map<DropRate, List<Item>>
) {
    companion object {
        fun fromJson(json: JSONObject): Case {
            val caseName = json.getString("caseName")
            // A price string that is not a number, such as "free", gives null instead of throwing.
            val casePrice = json.getString("casePrice").toDoubleOrNull()
            val caseImg = json.getString("caseImg")
            val caseSpinBackground = json.getString("caseSpinBackground")

            val itemMap = HashMap<DropRate, List<Item>>()

            val dropList = json.getJSONArray("dropList")    //name/rate/itemList

            val dropListLength = dropList.length()
            for (index in 0 until dropListLength) {
                val drop = dropList.getJSONObject(index)

                val name = drop.getString("name")

                val rate = drop.getInt("rate")

                val color = Config.readColor(drop, "color", Color.BLUE)
                val orderId = drop.getInt("orderId")
                // Optional keys: a missing hideItems is false, a missing hideImage or hideText
                // stays null, and a missing days is 0.
                val hideItems = drop.optBoolean("hideItems", false)
                val hideImage = drop.optString("hideImage", null)
                val hideText = drop.optString("hideText", null)
                val days = drop.optInt("days", 0)

                val droprate = DropRate(name, rate, color, orderId, hideItems, hideImage, hideText, days)

                val itemList = drop.getJSONArray("itemList")

                readItems(itemMap, droprate, itemList)
            }

            return Case(caseName, casePrice, caseImg, caseSpinBackground, itemMap)
        }

        private fun readItems(
            items: MutableMap<DropRate, List<Item>>,
            itemDropRate: DropRate,
            dropItemList: JSONArray
        ) {
            val localItemList = mutableListOf<Item>()
            val length = dropItemList.length()
            for (index in 0 until length) {
                val itemJson = dropItemList.getJSONObject(index)

                // The tier's days, name and color are set after parsing, so any such values from
                // the item's own JSON are overwritten.
                val item = Item.fromJson(itemJson).apply {
                    dropRate = itemDropRate
                    this.days = dropRate.days
                    skinDropRate = dropRate.name
                    color = dropRate.color
                }

                localItemList.add(item)
            }
            // A copy is stored, so later changes to localItemList do not reach the map.
            items[itemDropRate] = localItemList.toList()
        }
    }
}
