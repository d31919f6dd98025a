/*
 * Loads and shows one Google interstitial ad, holding each load back until a minimum interval
 * since the last show has passed. show stores the time that load reads, so load waits out that
 * interval either at once or through a Timer, which cancel drops.
 */
package ru.allaro.adssdk

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import org.jetbrains.anko.runOnUiThread
import java.util.Timer
import java.util.TimerTask

class FullscreenBanner(val context: Context) {

    var timer: Timer? = null
    val interstitialAd = InterstitialAd(context).apply {
        adUnitId = AdPreferences.getFullscreenBannerKey(context)
    }

    var adListener: AdListener?
        get() = interstitialAd.adListener
        set(listener) {
        interstitialAd.adListener = listener
    }

    fun load() {
        // Drops any pending delayed load so repeated calls leave at most one scheduled.
        timer?.cancel()
        timer = null
        if(!AdPreferences.isAdEnabled(context))
            return
        if(interstitialAd.isLoaded)
            return

        if(isTimeoutOk()) {
            Log.w("ADSSDK", "timeout ok, load")
            interstitialAd.loadAd(AdRequest.Builder().build())
        }
        else {
            val delta = getTimeToLoad()
            // Shown at 10,000, interval 1,000, now 10,400: delta is 600 ms. With exactly 1,000
            // elapsed, delta is 0 and the ad loads here.
            if(delta <= 0) {
                Log.w("ADSSDK", "timeout NOT ok, load")
                interstitialAd.loadAd(AdRequest.Builder().build())
                return
            }

            Log.w("ADSSDK", "timeout NOT ok, timer start")
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    Log.w("ADSSDK", "timeout NOT ok, timer load")
                    // The task runs on the Timer's own thread, so the load is posted to the UI
                    // thread.
                    context.runOnUiThread {
                        interstitialAd.loadAd(AdRequest.Builder().build())
                    }
                }
            }, delta)
        }

    }

    val isLoaded get() = interstitialAd.isLoaded

    fun show() {
        // The time is stored before showing, so the next load counts its interval from here.
        AdPreferences.setFullscreenBannerShownTime(context, System.currentTimeMillis())
        interstitialAd.show()
    }

    fun cancel() {
        Log.w("ADSSDK", "cancel")
        timer?.cancel()
        timer = null
    }

    private fun isTimeoutOk(): Boolean {
        return (System.currentTimeMillis() - AdPreferences.getFullscreenBannerShownTime(context)) > AdPreferences.getFullscreenTimeout(context)
    }

    private fun getTimeToLoad(): Long =
            (AdPreferences.getFullscreenBannerShownTime(context) + AdPreferences.getFullscreenTimeout(context)) - (System.currentTimeMillis())

}
