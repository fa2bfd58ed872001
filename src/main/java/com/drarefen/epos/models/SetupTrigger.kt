/*
 * Reads an if-then rule from JSON and writes it back as the body of the trigger requests.
 */
package com.drarefen.epos.models

import org.json.JSONArray
import org.json.JSONObject

/**
 * An if-then rule: the actions run when the condition group holds.
 */
class SetupTrigger(json: JSONObject) {
    val oid: String = json.optString("oid")
    val label: String = json.optString("label")
    val metadata: String = json.optString("metadata")
    val conditionGroupOID: String = json.optString("conditionGroupOID")
    /**
     * A missing enabled flag counts as enabled.
     */
    val isEnabled: Boolean = json.optBoolean("enabled", true)
    val delay: Long = json.optLong("delay")
    /**
     * Items that are not JSON objects are dropped, and a missing array gives an empty list.
     */
    val actions: List<Action> = json.optJSONArray("actions").let { array ->
        (0 until (array?.length() ?: 0)).mapNotNull { array!!.optJSONObject(it)?.let(Action::fromJson) }
    }

    /**
     * The oid is added only when it is non-empty, so a trigger not yet created is posted without
     * one.
     */
    fun toJSONObject(): JSONObject = JSONObject().put("label", label).put("metadata", metadata)
        .put("conditionGroupOID", conditionGroupOID).put("enabled", isEnabled).put("delay", delay)
        .put("actions", JSONArray().apply { actions.forEach { put(it.toJSONObject()) } })
        .apply { if (oid.isNotEmpty()) put("oid", oid) }
}
