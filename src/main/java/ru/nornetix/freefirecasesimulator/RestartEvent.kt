package ru.nornetix.freefirecasesimulator

/**
 * Posted when the state a screen needs is lost; the app goes back to its first screen.
 */
class RestartEvent
