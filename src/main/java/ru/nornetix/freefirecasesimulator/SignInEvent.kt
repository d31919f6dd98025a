/*
 * Empty event posted to EventBus when the settings sign-in button is tapped.
 */
package ru.nornetix.freefirecasesimulator

class SignInEvent
