/*
 * Holds one feature's name, command and state flags, and restricted command names, built from
 * JSON.
 */
package com.drarefen.epos.device

import com.drarefen.epos.extension.asStringList
import org.json.JSONObject

data class Feature(
    val name: String,
    val commandLess: Boolean,
    val stateLess: Boolean,
    val authenticationRestrictedCommands: List<String>
) {
    /**
     * Missing keys get org.json's opt defaults instead of throwing.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.optString("name"),
        jsonObject.optBoolean("commandLess"),
        jsonObject.optBoolean("stateLess"),
        jsonObject.optJSONArray("authenticationRestrictedCommands").asStringList()
    )
}
