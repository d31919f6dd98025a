/*
 * Checks that Config, once set up from the settings.json asset, matches that JSON read again by
 * hand, and that Case.fromJson fills in defaults for optional keys that are absent. The first test
 * compares parsed numbers, colours and case names against the raw asset, then checks that each
 * item takes its drop rate's name, colour and days. The second builds a one-case, one-rate,
 * one-item JSON inline.
 */
package ru.nornetix.freefirecasesimulator

import android.graphics.Color
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.nornetix.freefirecasesimulator.domain.Case

class ConfigTest : AppTestBase() {

    @Test
    fun initReadsTheShippedSettings() {
        assertEquals(MenuType.mainMenu, Config.menuType)
        assertTrue(Config.enableEconomic)
        assertTrue(Config.caseList.size >= 2)
        val json = JSONObject(app.assets.open("settings.json").reader().readText())
        assertEquals(json.getString("startMoney").toDouble(), Config.startMoney, 0.0)
        assertEquals(json.getString("clickerReward").toDouble(), Config.clickerReward, 0.0)
        assertEquals(Color.parseColor(json.getJSONObject("themeColors").getString("colorPrimary")), Config.primaryColor)
        // colorRare is read from the top level of the JSON, unlike colorPrimary, which is nested
        // under themeColors.
        assertEquals(Color.parseColor(json.getString("colorRare")), Config.itemColors["rare"])
        val first = Config.caseList[0]
        assertEquals(json.getJSONArray("caseList").getJSONObject(0).getString("caseName"), first.name)
        assertTrue(first.itemMap.size > 1)
        // every item carries its drop rate's name, colour and days
        first.itemMap.forEach { (rate, items) ->
            items.forEach {
                assertEquals(rate.name, it.skinDropRate)
                assertEquals(rate.color, it.color)
                assertEquals(rate.days, it.days)
            }
        }
        // Rates are gathered from every case, so a hidden rate and a timed rate may come from
        // different cases.
        val rates = Config.caseList.flatMap { it.itemMap.keys }
        assertTrue(rates.any { it.hideItems })
        assertTrue(rates.any { it.days > 0 })
    }

    @Test
    fun missingOptionalKeysTakeTheirDefaults() {
        // The JSON omits hideItems, days, itemPreview and the stattrack price, gives an empty
        // colour, and gives a non-numeric casePrice.
        val case = Case.fromJson(JSONObject("""{"caseName":"c","casePrice":"free","caseImg":"i","caseSpinBackground":"",
            "dropList":[{"name":"common","rate":10,"color":"","orderId":0,
            "itemList":[{"itemName":"n","skinName":"s","itemPrice":"1.5","skinImg":"img"}]}]}"""))
        // A price of "free" does not parse as a number and ends up as null.
        assertNull(case.price)
        val (rate, items) = case.itemMap.entries.single()
        // An empty colour string falls back to Color.BLUE.
        assertEquals(Color.BLUE, rate.color)
        assertFalse(rate.hideItems)
        assertEquals(0, rate.days)
        val item = items.single()
        assertEquals("", item.itemPreview)
        assertNull(item.stattrackPrice)
        assertEquals(1.5, item.realPrice!!, 0.0)
        // With no stattrack price, turning isStattrack on leaves realPrice at the plain price of
        // 1.5.
        item.isStattrack = true
        assertEquals(1.5, item.realPrice!!, 0.0)
    }
}
