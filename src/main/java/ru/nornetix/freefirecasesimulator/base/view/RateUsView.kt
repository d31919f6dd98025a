/*
 * Shows a rate-the-app dialog once a counter in the default shared preferences, "rateUsAsked",
 * reaches 9. Each earlier call adds one to it and returns false. When the dialog is shown, each
 * button reports a "newRating" event to YandexMetrica and calls the callback. "Yes" and "no" move
 * the counter past 9, so the dialog never shows again. "Later" and cancel reset it to -9.
 */
package ru.nornetix.freefirecasesimulator.base.view

import android.app.Activity
import android.preference.PreferenceManager
import com.yandex.metrica.YandexMetrica
import org.jetbrains.anko.alert
import ru.nornetix.freefirecasesimulator.R

fun Activity.showRateUsDialogIfNeeded(rateCallback: (willRate: Boolean) -> Unit): Boolean {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    val rateUsAsked = prefs.getInt("rateUsAsked", 0)

    // Starting from 0, the first nine calls count up to 9 and the tenth call shows the dialog.
    // After a reset to -9, it takes eighteen calls to reach 9, so the dialog shows on the
    // nineteenth.
    return if (rateUsAsked == 9) {
        alert(R.string.nc_utils_rate_dialog_message, R.string.rateThisApp) {
            positiveButton(R.string.yesSure) {
                YandexMetrica.reportEvent("newRating", "{\"rating\": \"yes\"}")
                rateCallback.invoke(true)
                prefs.edit().putInt("rateUsAsked", rateUsAsked + 1).apply()
            }
            negativeButton(R.string.noThanks) {
                YandexMetrica.reportEvent("newRating", "{\"rating\": \"no\"}")
                rateCallback.invoke(false)
                prefs.edit().putInt("rateUsAsked", rateUsAsked + 1).apply()
            }
            neutralPressed(R.string.later) {
                YandexMetrica.reportEvent("newRating", "{\"rating\": \"later\"}")
                rateCallback.invoke(false)
                prefs.edit().putInt("rateUsAsked", -9).apply()
            }
            // Dismissing the dialog counts as "later", so it does not come back on the next call.
            onCancelled {
                rateCallback.invoke(false)
                prefs.edit().putInt("rateUsAsked", -9).apply()
            }
        }
            .show()
        return true
    } else {
        prefs.edit().putInt("rateUsAsked", rateUsAsked + 1).apply()
        return false
    }
}
