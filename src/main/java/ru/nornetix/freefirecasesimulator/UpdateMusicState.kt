/*
 * Empty event posted to EventBus each time the play_music switch changes.
 */
package ru.nornetix.freefirecasesimulator

class UpdateMusicState
