/*
 * Pairs an own banner id and an AdMob banner id with a required size.
 */
package ru.allaro.domain

data class Banner(
        var myBannerId: String? = null,
        var admobBannerId: String? = null,
        val size: BannerSize
)
