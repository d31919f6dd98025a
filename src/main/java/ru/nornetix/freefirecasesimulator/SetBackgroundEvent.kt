package ru.nornetix.freefirecasesimulator

/**
 * Carries the asset path of the image shown, blurred, behind every screen.
 */
class SetBackgroundEvent(val background: String)
