package ru.nornetix.freefirecasesimulator

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/**
 * Counts down remaining clicks, starting from Config.clickerCounter.
 */
class ClickerViewModel(application: Application) : AndroidViewModel(application) {
    val clickCounter = MutableLiveData<Int>()

    init {
        clickCounter.value = Config.clickerCounter
    }

    fun click() {
        // Set at once on the main thread, so the next click reads this value.
        clickCounter.value = clickCounter.value!! - 1
    }
}
