package com.drarefen.epos.parsers

import com.drarefen.epos.extension.asStringList
import com.drarefen.epos.models.CheckPasswordResult
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the server's answer to a password check: {"valid": bool, "errors": [..]}.
 */
class JSONPasswordParser {

    var checkPasswordResult: CheckPasswordResult? = null
        private set

    /**
     * False when the text is not a JSON object holding "valid".
     */
    fun parse(content: String): Boolean {
        val json = try {
            JSONObject(content)
        } catch (e: JSONException) {
            return false
        }
        if (!json.has("valid")) return false
        checkPasswordResult = CheckPasswordResult(json.optBoolean("valid"), json.optJSONArray("errors").asStringList())
        return true
    }
}
