/*
 * Tests leaderboard use against the PlayGames stub. The side-menu button starts the
 * show-leaderboards intent, and an uncommon drop raises the stored arcane leaderboard value by
 * one, submits it and records an UpdateLeaderboardEvent.
 */
package ru.nornetix.freefirecasesimulator

import android.preference.PreferenceManager
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.PlayGames
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LeaderboardTest : AppTestBase() {

    @Test
    fun theLeaderboardButtonShowsTheLeaderboards() {
        Config.menuType = MenuType.sideMenu
        val activity = start()
        activity.click(R.id.leaderboardButton)
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun anUncommonDropSubmitsTheRaisedValue() {
        val board = app.getString(R.string.leaderboard_arcane)
        // PlayGames.scores is a global map kept across tests, so it is emptied first.
        PlayGames.scores.clear()
        // Seeds the stored value at 41, so a raise by one gives the 42 checked below.
        app.putLeaderboardValue(board, 41)
        // past the rate dialog, which asks once at the tenth opening
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("rateUsAsked", 10).commit()
        val activity = start()
        var drop = activity.openCase(1)
        var openings = 1
        // The post-increment compares the old count, so with the first opening counted the loop
        // allows at most 60 drops in all. If none of them is uncommon, the assertion after the
        // loop fails.
        while (drop.dropRate.name != "uncommon" && openings++ < 60) {
            activity.click(R.id.saveDrop)
            activity.click(R.id.buttonOpen)
            // The drop is read from Repository before spin() plays out the reveal.
            drop = Repository.dropItem!!
            activity.spin()
        }
        assertEquals("uncommon", drop.dropRate.name)
        assertEquals(42L, app.getLeaderboardValue(board))
        assertEquals(42L, PlayGames.scores[board])
        assertTrue(recorder.events.any { it is UpdateLeaderboardEvent && it.boardId == board && it.value == 42L })
    }
}
