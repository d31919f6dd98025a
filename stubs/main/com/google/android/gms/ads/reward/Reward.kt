// Stand-in for the Google Mobile Ads SDK rewarded video API (not served here): instant, offline loads posted to the main looper.
package com.google.android.gms.ads.reward

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.loadResult
import com.google.android.gms.ads.post

interface RewardItem {
    val type: String
    val amount: Int
}

interface RewardedVideoAdListener {
    fun onRewardedVideoAdLeftApplication()
    fun onRewardedVideoAdClosed()
    fun onRewardedVideoAdFailedToLoad(p0: Int)
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdOpened()
    fun onRewardedVideoStarted()
    fun onRewardedVideoCompleted()
    fun onRewarded(p0: RewardItem?)
}

class RewardedVideoAd {
    var rewardedVideoAdListener: RewardedVideoAdListener? = null
    var isLoaded = false
        private set
    var isPaused = false
        private set

    fun loadAd(adUnitId: String, request: AdRequest) {
        loadResult(adUnitId, { isLoaded = it }, { rewardedVideoAdListener?.onRewardedVideoAdLoaded() },
            { rewardedVideoAdListener?.onRewardedVideoAdFailedToLoad(it) })
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        // The video plays in its own screen: the listener hears of it after show() has returned.
        post {
            rewardedVideoAdListener?.run {
                onRewardedVideoAdOpened()
                onRewardedVideoStarted()
                onRewardedVideoCompleted()
                // Fixed here, whereas the SDK gives the type and amount set for the ad unit.
                onRewarded(object : RewardItem {
                    override val type = "coins"
                    override val amount = 1
                })
                onRewardedVideoAdClosed()
            }
        }
    }

    fun pause(context: Context?) { isPaused = true }
    fun resume(context: Context?) { isPaused = false }
}
