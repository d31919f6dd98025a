package ru.nornetix.freefirecasesimulator

import android.media.SoundPool
import android.util.SparseIntArray
import ru.nornetix.freefirecasesimulator.domain.Case
import ru.nornetix.freefirecasesimulator.domain.Item

/**
 * State shared between screens: the selected case and item, the pending drop, and the sound pool
 * with its loaded sound ids (key 1 the spin tick, key 2 the drop).
 */
object Repository {
    var selectedCase: Case? = null
    var selectedItem: Item? = null
    var dropCase: Case? = null
    var dropItem: Item? = null
    /**
     * Null before MainActivity.onCreate and after its onDestroy.
     */
    var soundPool: SoundPool? = null
    /**
     * Keys 1 and 2 hold the SoundPool ids loaded in MainActivity.onCreate.
     */
    val soundMap = SparseIntArray()
}
