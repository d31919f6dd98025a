// Stand-in for Google Play Games, leaderboards and sign-in (not served here): keeps the player's
// state and the submitted scores in memory; showing the leaderboards needs no sign-in.
package com.google.android.gms.games

import android.app.Activity
import android.content.Intent
import java.util.concurrent.ConcurrentHashMap

object PlayGames {
    @Volatile var isSignedIn = false
        private set

    /** The best score submitted to each leaderboard id. */
    val scores = ConcurrentHashMap<String, Long>()

    fun signIn(activity: Activity) { isSignedIn = true }

    fun signOut(activity: Activity) { isSignedIn = false }

    fun getLeaderboardsClient(activity: Activity) = LeaderboardsClient()
}

/**
 * Here the intent comes at once, while Play Games hands it out as a Task.
 */
class LeaderboardsClient {
    fun submitScore(leaderboardId: String, score: Long) {
        PlayGames.scores.merge(leaderboardId, score, ::maxOf)
    }

    /** Shows every leaderboard of the game. */
    val allLeaderboardsIntent: Intent get() = Intent(ACTION_SHOW_LEADERBOARDS)

    companion object {
        const val ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS"
    }
}
