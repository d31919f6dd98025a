/*
 * Describes one drop-rate tier, along with a placeholder Item that stands in for its hidden items.
 */
package ru.nornetix.freefirecasesimulator.domain

class DropRate(
    val name: String,
    val rate: Int,
    val color: Int,
    val orderId: Int,
    val hideItems: Boolean = false,
    val hideImage: String? = null,
    val hideText: String? = null,
    val days: Int = 0
) {
    val placeholder = Item(
        null,
        hideText ?: "",
        "",
        0.0,
        0.0,
        false,
        hideImage ?: "",
        ""
    )

    /**
     * Sets the fields that the Item constructor leaves unset, including the lateinit dropRate and
     * skinDropRate.
     */
    init {
        placeholder.dropRate = this
        placeholder.skinDropRate = name
        placeholder.color =  color
    }
}
