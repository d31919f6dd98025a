/*
 * Keeps the ad configuration in the app's default SharedPreferences and reads it back, with
 * fallbacks when nothing is stored. applyApp writes a whole App configuration in one edit and sets
 * the DEFAULT_APPLIED flag. The getters return the stored value, or a string resource or fixed
 * value when the key is missing. Each banner is stored under a key prefix plus its local id. The
 * list of apps to promote comes from the configuration, minus those recorded locally through
 * markAppAsInstalled.
 */
package ru.allaro.adssdk

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.google.android.gms.ads.AdSize

import ru.allaro.domain.App
import ru.allaro.domain.Banner
import ru.allaro.domain.BannerSize

object AdPreferences {
    const val AD_ENABLED_KEY = "AD_ENABLED"
    const val ADMOB_APP_ID_KEY = "ADMOB_APP_ID"
    /**
     * Prefix only: the full key is this plus a banner's myBannerId, for example "BANNER_ID_small".
     */
    const val BANNER_ID_KEY = "BANNER_ID_"
    /**
     * Also a prefix joined with myBannerId; its value is a BannerSize enum name.
     */
    const val BANNER_SIZE_KEY = "BANNER__SIZE"
    const val FULLSCREEN_BANNER_KEY = "FULLSCREEN_BANNER"
    const val FULLSCREEN_TIMEOUT = "FULLSCREEN_TIMEOUT"
    const val FULLSCREEN_SHOWN_TIME = "FULLSCREEN_SHOWN_TIME"
    const val APPS_TO_INSTALL = "APPS_TO_INSTALL"
    const val DEFAULT_APPLIED = "DEFAULT_APPLIED"
    const val INSTALLED_APPS = "INSTALLED_APPS"

    fun applyApp(context: Context, app: App) {
        // The old set is removed in its own commit, so the set from this app replaces it instead
        // of being merged.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(APPS_TO_INSTALL).apply()
        PreferenceManager.getDefaultSharedPreferences(context).edit().apply {
            putBoolean(AD_ENABLED_KEY, app.enabled)
            putString(ADMOB_APP_ID_KEY, app.admobAppId)
            // Banner entries are only added or overwritten, so ids from an earlier configuration
            // that are missing from this list stay stored.
            app.bannerList.forEach {
                putString(BANNER_ID_KEY + it.myBannerId, it.admobBannerId)
                putString(BANNER_SIZE_KEY + it.myBannerId, it.size.name)
            }
            // The first banner also serves as the default one
            app.bannerList.firstOrNull()?.let { firstBanner ->
                putString(BANNER_ID_KEY + "default", firstBanner.admobBannerId)
            }
            putStringSet(APPS_TO_INSTALL, app.appsToInstall.toSet())
            putString(FULLSCREEN_BANNER_KEY, app.fullscreenBannerId)
            putLong(FULLSCREEN_TIMEOUT, app.fullscreenTimeout)
            // Set on every call, including with server configurations, so the init methods in
            // AdSdk skip writing their defaults from then on.
            putBoolean(DEFAULT_APPLIED, true)
            apply()
        }

    }

    fun isDefaultApplied(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DEFAULT_APPLIED, false)
    }

    fun isAdEnabled(context: Context): Boolean {
        // Defaults to true, so ads stay on until a stored configuration turns them off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AD_ENABLED_KEY, true)
    }

    fun getAdmobAppId(context: Context): String {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(ADMOB_APP_ID_KEY, context.getString(R.string.admobAppId))
    }

    fun getBannerKey(context: Context, localId: String): String {
        // An unknown local id falls back to the smallBannerId resource.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(BANNER_ID_KEY + localId, context.getString(R.string.smallBannerId))
    }

    private fun getBannerSizeString(context: Context, localId: String): String {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(BANNER_SIZE_KEY + localId, BannerSize.BANNER.name)
    }

    fun getBannerSize(context: Context, localId: String): AdSize {
        // A missing key yields BANNER. A stored name that is not a BannerSize constant makes
        // valueOf throw IllegalArgumentException.
        return when (BannerSize.valueOf(getBannerSizeString(context, localId))) {
            BannerSize.BANNER -> AdSize.BANNER
            BannerSize.SMART_BANNER -> AdSize.SMART_BANNER
            BannerSize.FULL_BANNER -> AdSize.FULL_BANNER
            BannerSize.LARGE_BANNER -> AdSize.LARGE_BANNER
            BannerSize.MEDIUM_RECTANGLE -> AdSize.MEDIUM_RECTANGLE
            BannerSize.LEADERBOARD -> AdSize.LEADERBOARD
        }
    }

    fun getFullscreenBannerKey(context: Context): String {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FULLSCREEN_BANNER_KEY, context.getString(R.string.fullscreenBannerId))
    }

    fun getFullscreenTimeout(context: Context): Long {
        // Returns 1000 when nothing is stored. The built-in default configuration in AdSdk stores
        // 10000 instead.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(FULLSCREEN_TIMEOUT, 1000L)
    }

    fun setFullscreenBannerShownTime(context: Context, time: Long) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(FULLSCREEN_SHOWN_TIME, time).apply()
    }

    fun getFullscreenBannerShownTime(context: Context): Long {
        // Returns 0 if no show time was ever recorded.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(FULLSCREEN_SHOWN_TIME, 0)
    }

    fun markAppAsInstalled(context: Context, installedApp: String) {
        val edit = PreferenceManager.getDefaultSharedPreferences(context).edit()
        // Adds installedApp to the stored set, or to a new empty set when none is stored.
        val installedApps = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(INSTALLED_APPS, mutableSetOf())!!.apply {
            add(installedApp)
        }
        // Remove first so the modified set is written back
        edit.remove(INSTALLED_APPS).apply()
        // Because the value is a set, marking the same app twice leaves one entry.
        edit.putStringSet(INSTALLED_APPS, installedApps).apply()
    }


    fun getAppsToInstall(context: Context): List<String> {
        val appsToInstall = PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(APPS_TO_INSTALL, mutableSetOf())!!
        val installedApps = PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(INSTALLED_APPS, mutableSetOf())!!
        // Keeps only the configured apps that are not marked installed. The result is empty when
        // no APPS_TO_INSTALL set is stored.
        return appsToInstall
                .filter {
                    installedApps.contains(it).not()
                }
    }

}
