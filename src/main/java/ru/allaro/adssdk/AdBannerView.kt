/*
 * Hosts one Google Mobile Ads banner whose size and ad unit id come from AdPreferences for a
 * stored local id. setLocalId configures and hides the banner. load requests an ad and shows the
 * view only when ads are enabled. reload swaps in a freshly configured AdView and then loads it.
 */
package ru.allaro.adssdk

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class AdBannerView : FrameLayout {

    var mLocalId: String? = null
    /**
     * Built with the view and added as its only child by the three-argument constructor, which the
     * other constructors call.
     */
    var adView: AdView = AdView(context)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        addView(adView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}


    fun setLocalId(localId: String) {
        mLocalId = localId
        adView.setAdSize(AdPreferences.getBannerSize(context, localId))
        adView.adUnitId = AdPreferences.getBannerKey(context, localId)
        adView.visibility = View.GONE
    }

    fun load() {
        if (mLocalId == null) Log.e("AdsSdk", "Set local id for banner before load")
        if (AdPreferences.isAdEnabled(context)) {
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            adView.visibility = View.VISIBLE
        }
    }

    fun reload() {
        if (mLocalId == null) Log.e("AdsSdk", "Set local id for banner before load")
        removeAllViews()
        // A new AdView is needed because an AdView accepts its size and unit id only once.
        adView = AdView(context)
        addView(adView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Throws if setLocalId was never called, since the id is force-unwrapped.
        adView.setAdSize(AdPreferences.getBannerSize(context, mLocalId!!))
        adView.adUnitId = AdPreferences.getBannerKey(context, mLocalId!!)
        adView.visibility = View.GONE
        load()
    }
}
