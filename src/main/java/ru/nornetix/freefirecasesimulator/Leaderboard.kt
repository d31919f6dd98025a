/*
 * Reads and writes one Long per board in default preferences, keyed by the prefix plus the board
 * id; a board never written reads as 0.
 */
package ru.nornetix.freefirecasesimulator

import android.content.Context
import android.preference.PreferenceManager

private const val LEADERBOARD_KEY = "leaderboard_"

fun Context.getLeaderboardValue(boardId: String): Long =
    PreferenceManager.getDefaultSharedPreferences(this).getLong(LEADERBOARD_KEY + boardId, 0)

fun Context.putLeaderboardValue(boardId: String, value: Long) =
    PreferenceManager.getDefaultSharedPreferences(this).edit().putLong(LEADERBOARD_KEY + boardId, value).apply()
