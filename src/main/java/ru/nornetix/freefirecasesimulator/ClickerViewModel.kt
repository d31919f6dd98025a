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
        clickCounter.postValue(Config.clickerCounter)
    }

    fun click() {
        // postValue is asynchronous, so value may still be null if click runs before the initial
        // post is applied; rapid clicks can also read a stale value.
        clickCounter.postValue(clickCounter.value!! - 1)
    }
}
