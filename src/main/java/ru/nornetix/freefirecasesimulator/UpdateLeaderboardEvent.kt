/*
 * Holds a read-only board id and a long value, both set at construction.
 */
package ru.nornetix.freefirecasesimulator

class UpdateLeaderboardEvent(val boardId: String, val value: Long)
