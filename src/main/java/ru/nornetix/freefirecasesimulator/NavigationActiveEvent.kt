/*
 * Carries one NavigationButton over the event bus.
 */
package ru.nornetix.freefirecasesimulator

import ru.nornetix.freefirecasesimulator.navigation.NavigationButton

class NavigationActiveEvent(val navigationButton: NavigationButton)
