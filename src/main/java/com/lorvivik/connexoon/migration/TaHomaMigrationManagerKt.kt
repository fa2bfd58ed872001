package com.lorvivik.connexoon.migration

import org.json.JSONException
import org.json.JSONObject

internal fun String.getValue(jsonObject: JSONObject): String {
    // Falls back to the lowercase key when missing or empty.
    val value = jsonObject.optString(this, "")
    return value.ifEmpty {
        jsonObject.optString(this.lowercase(), "")
    }
}

internal fun String.toSafeJson(): JSONObject = try {
    JSONObject(this)
} catch (e: JSONException) {
    JSONObject()
}
