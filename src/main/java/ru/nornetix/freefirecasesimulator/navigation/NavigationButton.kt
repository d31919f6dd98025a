/*
 * Lists the five navigation destinations as enum constants in this order.
 */
package ru.nornetix.freefirecasesimulator.navigation

enum class NavigationButton {
    cases,
    inventory,
    casino,
    leaderboard,
    settings
}
