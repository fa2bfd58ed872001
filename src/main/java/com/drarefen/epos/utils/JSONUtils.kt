package com.drarefen.epos.utils

import org.json.JSONObject

object JSONUtils {

    /**
     * One `"key":value` member of a JSON object written by hand, with a comma after it when more
     * follow: strings are quoted and escaped, numbers and booleans written as they are, null as null.
     */
    @JvmStatic
    fun formatParam(key: String, value: Any?, trailingComma: Boolean): String {
        val json = if (value is String) JSONObject.quote(value) else JSONObject.wrap(value)?.toString() ?: "null"
        return JSONObject.quote(key) + ":" + json + if (trailingComma) "," else ""
    }
}
