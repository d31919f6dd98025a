/*
 * Empty event posted to EventBus when the settings sign-out button is tapped.
 */
package ru.nornetix.freefirecasesimulator

class SignOutEvent
