@file:JvmName("ConfigKt")

package ru.nornetix.freefirecasesimulator

import org.json.JSONObject

/**
 * getString throws on a missing key rather than returning null, so callers must handle
 * JSONException.
 */
fun JSONObject.getNotNullString(key: String): String? {
    return if (this.getString(key) == null)
        ""
    else
        this.getString(key)
}
