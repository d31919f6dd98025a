/*
 * Holds the balance in LiveData and writes each change to default preferences as a string; a
 * missing or unparsable stored value falls back to Config.startMoney.
 */
package ru.nornetix.freefirecasesimulator

import android.app.Application
import android.preference.PreferenceManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/**
 * The balance, starting at Config.startMoney and kept in preferences across restarts.
 */
class MoneyViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(application)
    val money = MutableLiveData<Double>()

    init {
        money.value = prefs.getString(MONEY_KEY, null)?.toDoubleOrNull() ?: Config.startMoney
    }

    fun changeMoney(delta: Double) {
        // A null balance counts as 0; e.g. 10.0 with delta -2.5 stores "7.5" and posts 7.5.
        val newMoney = (money.value ?: 0.0) + delta
        prefs.edit().putString(MONEY_KEY, newMoney.toString()).apply()
        money.value = newMoney
    }

    companion object {
        const val MONEY_KEY = "money"
    }
}
