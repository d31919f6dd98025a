/*
 * Lists the size options a Banner carries; declaration order fixes each constant's ordinal.
 */
package ru.allaro.domain

enum class BannerSize {
    BANNER,
    LARGE_BANNER,
    MEDIUM_RECTANGLE,
    SMART_BANNER,
    FULL_BANNER,
    LEADERBOARD,
}
