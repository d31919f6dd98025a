/*
 * Holds app-wide settings in a singleton that init fills from assets/settings.json: asset paths,
 * reward amounts, menu type, five rarity drop rates with their colors, the case list and theme
 * colors. init must run before any lateinit field is read, and CaseApplication.onCreate calls it
 * at startup. On a JSONException or IOException the error is only logged, so fields assigned
 * before the failing key keep their parsed values and later ones keep defaults or stay
 * uninitialized. The remaining helpers load images from the assets folder through Glide, either
 * plain or blurred.
 */
package ru.nornetix.freefirecasesimulator

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.IOException
import java.nio.charset.Charset
import jp.wasabeef.glide.transformations.BlurTransformation
import org.json.JSONException
import org.json.JSONObject
import ru.nornetix.freefirecasesimulator.domain.Case
import ru.nornetix.freefirecasesimulator.domain.DropRate

object Config {

    /**
     * Stays false unless settings has the key set to true.
     */
    var enableEconomic = false

    var rateAppReward: Double = 200.0
        private set

    var dailyReward: Double = 200.0
        private set
    var startAdShown = false
    var stattrackDropRate = 7
        private set

    /**
     * These defaults are the fallbacks when a reward key is absent or its value does not parse as
     * a number.
     */
    var defaultClickerReward = 1.0
    var defaultStartMoney = 1000.0
    var defaultRewardedVideoReward = 300.0
    var defaultInstallAppReward = 300.0

    /**
     * Reads 0.0 until init gets past the matching key.
     */
    var clickerReward: Double = 0.0

    var startMoney: Double = 0.0

    var rewardedVideoReward: Double = 0.0

    var installAppReward: Double = 0.0

    /**
     * ClickerViewModel seeds its countdown from this value, and init never changes it.
     */
    var clickerCounter: Int = 100
        private set

    /**
     * Reading any lateinit field before init assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var menuType: MenuType
    lateinit var dropRateCommon: DropRate
    lateinit var dropRateUncomon: DropRate
    lateinit var dropRateRare: DropRate
    lateinit var dropRateLegendary: DropRate
    lateinit var dropRateExceedingly: DropRate
    lateinit var musicBackground: String
    lateinit var gameBackground: String
    lateinit var spinSound: String
    lateinit var dropSound: String
    lateinit var logo: String

    /**
     * init appends without clearing, so each init call adds the cases again.
     */
    val caseList = ArrayList<Case>()

    /**
     * Keyed by the same rarity names passed to the DropRate instances, so a lookup by name gives
     * the matching color.
     */
    val itemColors = HashMap<String, Int>()

    var primaryColor = 0
    var primaryDarkColor = 0
    var accentColor = 0

    fun init(context: Context) {
        try {
            val fullJson = JSONObject(loadSettings(context))
            // Background images and music paths
            gameBackground = fullJson.getString("gameBackground")
            // logo is optional and becomes an empty string when absent, unlike the required paths
            // around it.
            logo = if (fullJson.has("logo")) fullJson.getString("logo") else ""
            spinSound = fullJson.getString("spinSound")
            dropSound = fullJson.getString("dropSound")
            musicBackground = fullJson.getString("musicBackground")
            enableEconomic = if (fullJson.has("enableEconomic")) fullJson.getBoolean("enableEconomic") else false
            // Read as a string and then parsed, so "2.5" gives 2.5 and "abc" falls back to 1.0,
            // while a JSON number such as 5 is turned into "5" by getString.
            clickerReward = if (fullJson.has("clickerReward")) {
                fullJson.getString("clickerReward").toDoubleOrNull() ?: defaultClickerReward
            } else {
                defaultClickerReward
            }
            startMoney = if (fullJson.has("startMoney")) {
                fullJson.getString("startMoney").toDoubleOrNull() ?: defaultStartMoney
            } else {
                defaultStartMoney
            }
            rewardedVideoReward = if (fullJson.has("rewardedVideoReward")) {
                fullJson.getString("rewardedVideoReward").toDoubleOrNull() ?: defaultRewardedVideoReward
            } else {
                defaultRewardedVideoReward
            }
            installAppReward = if (fullJson.has("installAppReward")) {
                fullJson.getString("installAppReward").toDoubleOrNull() ?: defaultInstallAppReward
            } else {
                defaultInstallAppReward
            }

            // valueOf throws IllegalArgumentException for an unknown name, which neither catch
            // below handles.
            menuType = if (fullJson.has("menuType"))
                MenuType.valueOf(fullJson.getString("menuType"))
            else
                MenuType.mainMenu
            // Drop rates
            val commonHex = readColor(fullJson, "colorCommon", ContextCompat.getColor(context, R.color.colorAccent))
            // A missing key falls back to colorAccent, but a malformed hex makes Color.parseColor
            // throw IllegalArgumentException, which is not caught.
            val uncommonHex = readColor(fullJson, "colorUncommon", ContextCompat.getColor(context, R.color.colorAccent))
            val rareHex = readColor(fullJson, "colorRare", ContextCompat.getColor(context, R.color.colorAccent))
            val legendaryHex = readColor(fullJson, "colorLegendary", ContextCompat.getColor(context, R.color.colorAccent))
            val exceedinglyHex = readColor(fullJson, "colorExceedingly", ContextCompat.getColor(context, R.color.colorAccent))
            // The fixed second arguments of the five rarities sum to 7022 + 1598 + 320 + 64 + 26 =
            // 9030, and the last argument runs from 0 to 4 in rarity order.
            dropRateCommon = DropRate(
                "common",
                7022,
                commonHex,
                0
            )
            dropRateUncomon = DropRate(
                "uncommon",
                1598,
                uncommonHex,
                1
            )
            dropRateRare = DropRate(
                "rare",
                320,
                rareHex,
                2
            )
            dropRateLegendary = DropRate(
                "legendary",
                64,
                legendaryHex,
                3
            )
            dropRateExceedingly = DropRate(
                "exceedingly",
                26,
                exceedinglyHex,
                4
            )

            itemColors["common"] = commonHex
            itemColors["uncommon"] = uncommonHex
            itemColors["rare"] = rareHex
            itemColors["legendary"] = legendaryHex
            itemColors["exceedingly"] = exceedinglyHex

            // cases and items
            val casesJson = fullJson.getJSONArray("caseList")
            // Each entry is parsed by Case.fromJson and appended in file order.
            for (i in 0 until casesJson.length()) {
                val case = Case.fromJson(casesJson.getJSONObject(i))
                caseList.add(case)
            }
            // main theme
            val theme = fullJson.getJSONObject("themeColors")
            // The nullable overload gives 0 for an empty string, but a missing key throws
            // JSONException into the catch below.
            primaryColor = readColor(theme, "colorPrimary") ?: 0
            primaryDarkColor = readColor(theme, "colorPrimaryDark") ?: 0
            accentColor = readColor(theme, "colorAccent") ?: 0
        } catch (e: JSONException) {
            // Nothing is rethrown, so startup continues with whatever was assigned before the
            // error.
            Log.e("Config", "Json parse error: " + e.message)
        } catch (ex: IOException) {
            Log.e("Config", "Json read error: " + ex.message)
        }
    }

    /**
     * Sizes the buffer with available() and decodes it as UTF-8, returning null after printing the
     * stack trace if the asset cannot be opened or read.
     */
    private fun loadSettings(context: Context): String? {
        var json: String? = null
        try {
            val inputStream = context.assets.open("settings.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            json = String(buffer, Charset.forName("UTF-8"))

        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }

        return json
    }

    /**
     * Adds a leading # when missing, so "FF0000" is parsed as "#FF0000", and returns default for
     * an empty value or a JSONException.
     */
    fun readColor(jsonTheme: JSONObject, name: String, default: Int): Int{
        return try {
            val hex = jsonTheme.getNotNullString(name)
            if (hex == null || hex == "") default else Color.parseColor(if (!hex.startsWith("#")) "#$hex" else hex)
        } catch (e: JSONException) {
            default
        }
    }

    /**
     * Unlike the public overload, this one lets JSONException from a missing key reach the caller.
     */
    private fun readColor(jsonTheme: JSONObject, name: String): Int? {
        val hex = jsonTheme.getNotNullString(name)
        return if (hex == null || hex == "") null else Color.parseColor(if (!hex.startsWith("#")) "#$hex" else hex)
    }

    fun getImage(path: String, imageView: ImageView) {
        val imgUri = Uri.parse("file:///android_asset/$path")
        Glide.with(imageView.context)
            .load(imgUri)
            .into(imageView)
    }

    fun getBlurredImage(path: String, imageView: ImageView) {
        val imgUri = Uri.parse("file:///android_asset/$path")
        Glide.with(imageView.context)
            .load(imgUri)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
            .into(imageView)
    }

    /**
     * Uses the same transformation as getBlurredImage, so the cached result can serve a later
     * blurred load of the same path.
     */
    fun preloadBlurredImage(path: String, context: Context) {
        val imgUri = Uri.parse("file:///android_asset/$path")
        Glide.with(context)
            .load(imgUri)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
            .preload()
    }
}

/**
 * getString throws JSONException for an absent key, and the empty-string branch applies only if
 * getString returns null.
 */
fun JSONObject.getNotNullString(key: String): String? {
    return if (this.getString(key) == null)
        ""
    else
        this.getString(key)
}
