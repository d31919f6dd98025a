/*
 * Starts the ad SDK. On first run it seeds AdPreferences with a default App configuration. It then
 * fetches the app's configuration from a server on a background thread and stores it. In every
 * branch the request ends in MobileAds.initialize with the AdMob app id held in preferences. That
 * is the server's id after a successful parse, and the one stored earlier otherwise.
 */
package ru.allaro.adssdk

import android.content.Context
import android.util.Log

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.android.gms.ads.MobileAds
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import org.jetbrains.anko.doAsync

import ru.allaro.domain.App
import ru.allaro.domain.Banner
import ru.allaro.domain.BannerSize

object AdSdk {

    /**
     * Shared parser for server responses in doApiRequest.
     */
    val gson = Gson()

    fun init(context: Context) {
        // Builds the default from string resources, with one "small" banner of size BANNER and a
        // fullscreen timeout of 10000.
        val defaultApp = App(context.getString(R.string.appId), context.getString(R.string.admobAppId), mutableListOf(), context.getString(R.string.fullscreenBannerId), mutableListOf(), context.getString(R.string.rewardedVideoKey), enabled = true, fullscreenTimeout = 10000)
        defaultApp.bannerList.add(Banner("small", context.getString(R.string.smallBannerId), BannerSize.BANNER))

        // Defaults are written only once. Later calls keep whatever configuration is already
        // stored, including one from the server.
        if (!AdPreferences.isDefaultApplied(context)) {
            AdPreferences.applyApp(context, defaultApp)
        }

        doApiRequest(context, defaultApp)
    }

    /**
     * Same flow, but the caller supplies the default App, and its myAppId selects the request URL.
     */
    fun init(context: Context, defaultApp: App) {
        if (!AdPreferences.isDefaultApplied(context)) {
            AdPreferences.applyApp(context, defaultApp)
        }

        doApiRequest(context, defaultApp)
    }

    fun getAppsToInstall(context: Context) {

    }

    // Loads the app settings from the server; AdMob is initialized whether or not this succeeds
    fun doApiRequest(context: Context, defaultApp: App) {
        // Runs off the calling thread. join blocks only this background task until the response
        // handler has run.
        doAsync {
            val url = "https://adssdk.example:9961/app/${defaultApp.myAppId}/"
            url.httpGet()
                    .responseString { request, response, result ->
                        when (result) {
                            is Result.Failure -> {
                                Log.w("ADSSDK", "request failed, init")
                                MobileAds.initialize(context, AdPreferences.getAdmobAppId(context))
                            }
                            is Result.Success -> {
                                try {
                                    // fromJson returns null for an empty body. Turning that into
                                    // JsonSyntaxException sends it through the same fallback as
                                    // malformed JSON.
                                    val app = gson.fromJson(result.get(), App::class.java) ?: throw JsonSyntaxException("empty response")
                                    // Stored before initializing so that getAdmobAppId returns the
                                    // id that just arrived from the server.
                                    AdPreferences.applyApp(context, app)
                                    MobileAds.initialize(context, AdPreferences.getAdmobAppId(context))
                                    Log.w("ADSSDK", "request successful, init")
                                    Log.d("Request", app.toString())
                                } catch (e: JsonSyntaxException) {
                                    Log.w("ADSSDK", "request failed, " + e)
                                    MobileAds.initialize(context, AdPreferences.getAdmobAppId(context))
                                } catch (e: IllegalStateException) {
                                    Log.w("ADSSDK", "request failed, " + e)
                                    MobileAds.initialize(context, AdPreferences.getAdmobAppId(context))
                                }
                            }
                        }
                    }.join()
        }
    }

}
