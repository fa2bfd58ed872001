/*
 * Reads a group of conditions from JSON and writes it back with the same keys.
 */
package com.drarefen.epos.models

import org.json.JSONArray
import org.json.JSONObject

/**
 * Conditions on device states that must all hold (e.g. before a scenario runs).
 */
class ConditionGroup(json: JSONObject) {
    val oid: String = json.optString("oid")
    val label: String = json.optString("label")
    val metadata: String = json.optString("metadata")
    /**
     * A missing array gives an empty list; entries that are not objects are skipped.
     */
    val conditions: List<ConditionGroupCondition> = json.optJSONArray("conditions").let { array ->
        (0 until (array?.length() ?: 0)).mapNotNull { array!!.optJSONObject(it)?.let(::ConditionGroupCondition) }
    }

    /**
     * oid goes out only when not empty, so a group read without one is written as new.
     */
    fun toJSONObject(): JSONObject = JSONObject().put("label", label).put("metadata", metadata)
        .put("conditions", JSONArray().apply { conditions.forEach { put(it.toJSONObject()) } })
        .apply { if (oid.isNotEmpty()) put("oid", oid) }
}
