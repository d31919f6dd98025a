/*
 * MainActivity shows the header view when visible is true and sets it GONE otherwise.
 */
package ru.nornetix.freefirecasesimulator

class HeaderVisibilityEvent(val visible: Boolean)
