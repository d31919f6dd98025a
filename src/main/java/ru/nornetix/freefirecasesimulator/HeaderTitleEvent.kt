/*
 * Carries a screen's header title and whether the plus button shows, which it does by default.
 */
package ru.nornetix.freefirecasesimulator

class HeaderTitleEvent(val title: String, val plusButtonVisibility: Boolean = true)
