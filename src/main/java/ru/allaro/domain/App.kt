/*
 * Holds one app's ad settings: its ids, a banner list, apps to install, an enabled flag and a
 * fullscreen timeout defaulting to 1000.
 */
package ru.allaro.domain

data class App(
        var myAppId: String? = null,
        var admobAppId: String? = null,
        var bannerList: MutableList<Banner> = mutableListOf(),
        var fullscreenBannerId: String? = null,
        var appsToInstall: List<String> = mutableListOf(),
        var rewardedVideoId: String? = null,
        var enabled: Boolean = true,
        var fullscreenTimeout: Long = 1000L
)
