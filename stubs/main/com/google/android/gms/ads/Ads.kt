// Stand-in for the Google Mobile Ads SDK (not served here): instant, offline loads; results are posted to the main looper.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

internal fun post(f: () -> Unit) { Handler(Looper.getMainLooper()).post(f) }

class AdRequest private constructor(val testDevices: List<String>) {
    class Builder {
        private val devices = mutableListOf<String>()
        fun addTestDevice(id: String) = apply { devices += id }
        fun build() = AdRequest(devices.toList())
    }
    companion object {
        const val ERROR_CODE_INVALID_REQUEST = 1
        const val ERROR_CODE_NO_FILL = 3
    }
}

class AdSize(val width: Int, val height: Int) {
    override fun toString() = "${width}x$height"
    companion object {
        @JvmField val BANNER = AdSize(320, 50)
        @JvmField val SMART_BANNER = AdSize(-1, -2)
        @JvmField val FULL_BANNER = AdSize(468, 60)
        @JvmField val LARGE_BANNER = AdSize(320, 100)
        @JvmField val MEDIUM_RECTANGLE = AdSize(300, 250)
        @JvmField val LEADERBOARD = AdSize(728, 90)
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdLeftApplication() {}
    open fun onAdClosed() {}
}

/** Posts the outcome of a load of [unitId]; [done] records it, then the listener hears it. */
internal fun loadResult(unitId: String?, done: (Boolean) -> Unit, ok: () -> Unit, fail: (Int) -> Unit) = post {
    val good = !unitId.isNullOrEmpty() && !MobileAds.noFill
    done(good)
    if (good) ok() else fail(if (MobileAds.noFill) AdRequest.ERROR_CODE_NO_FILL else AdRequest.ERROR_CODE_INVALID_REQUEST)
}

class AdView(context: Context) : FrameLayout(context) {
    private var size: AdSize? = null
    val adSize: AdSize? get() = size
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun setAdSize(size: AdSize) { this.size = size }
    /**
     * Here the request is ignored and an unset size is not checked. The SDK throws when size or
     * unit id is missing before loadAd.
     */
    fun loadAd(request: AdRequest) =
        loadResult(adUnitId, { isLoaded = it }, { adListener?.onAdLoaded() }, { adListener?.onAdFailedToLoad(it) })
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) =
        loadResult(adUnitId, { isLoaded = it }, { adListener?.onAdLoaded() }, { adListener?.onAdFailedToLoad(it) })

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        // The ad shows in its own screen: the listener hears of it after show() has returned.
        post {
            adListener?.onAdOpened()
            adListener?.onAdClosed()
        }
    }
}
