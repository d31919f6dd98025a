/*
 * The kinds of entry a CasinoMenuItem can be.
 */
package ru.nornetix.freefirecasesimulator.domain

enum class CasinoMenuItemType {
    rewardedVideo,
    clicker,
    rateApp,
    dailyReward,
    installApp
}
