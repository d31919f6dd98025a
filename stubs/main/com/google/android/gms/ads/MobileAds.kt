// Stand-in for the Google Mobile Ads SDK (not served here): remembers the app id, hands out rewarded video ads.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.reward.RewardedVideoAd

object MobileAds {
    @Volatile var appId: String? = null
        private set
    @Volatile var isInitialized = false
        private set

    /** Set only by a test: while on, every request goes unfilled, as when no ad is to be had. */
    @Volatile var noFill = false

    fun initialize(context: Context, appId: String?) {
        this.appId = appId
        isInitialized = true
    }

    /**
     * A new ad per call, unlike the SDK's singleton.
     */
    fun getRewardedVideoAdInstance(context: Context?): RewardedVideoAd = RewardedVideoAd()
}
