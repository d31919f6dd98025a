/*
 * One casino-menu entry: type, name, reward text, image resource id, and an optional image and
 * url.
 */
package ru.nornetix.freefirecasesimulator.domain

data class CasinoMenuItem(
    val type: CasinoMenuItemType,
    val name: String,
    val reward: String,
    val imageId: Int,
    val image: String? = null,
    val url: String? = null
)
