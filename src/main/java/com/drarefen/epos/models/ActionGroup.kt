/*
 * Reads a scenario from the server's JSON and writes it back. A missing oid or metadata becomes
 * null, and actions that are not objects are skipped. Builder starts empty or from an existing
 * group and lets the oid, name, metadata and actions change; the creation time is carried over,
 * and no setter changes it.
 */
package com.drarefen.epos.models

import org.json.JSONArray
import org.json.JSONObject

/**
 * A scenario: a named list of actions, each on one device, run together.
 */
class ActionGroup private constructor(
    val actionGroupOID: String?,
    val actionGroupName: String,
    val metadata: String?,
    val creationTime: Long,
    val actions: List<Action>
) {

    /**
     * Reads `{"oid", "label", "metadata", "creationTime", "actions": [..]}`.
     */
    constructor(json: JSONObject) : this(
        json.optString("oid").ifEmpty { null },
        json.optString("label"),
        json.optString("metadata").ifEmpty { null },
        json.optLong("creationTime"),
        json.optJSONArray("actions").let { array ->
            (0 until (array?.length() ?: 0)).mapNotNull { array!!.optJSONObject(it)?.let(Action::fromJson) }
        }
    )

    /**
     * creationTime is not written. oid is put only when known, so a group built without one goes
     * out as new; a null metadata drops its key.
     */
    fun toJSONObject(): JSONObject = JSONObject()
        .put("label", actionGroupName)
        .put("metadata", metadata)
        .put("actions", JSONArray().apply { actions.forEach { put(it.toJSONObject()) } })
        .apply { actionGroupOID?.let { put("oid", it) } }

    class Builder() {
        private var oid: String? = null
        private var name: String = ""
        private var metadata: String? = null
        private var creationTime: Long = 0
        private var actions: List<Action> = emptyList()

        constructor(actionGroup: ActionGroup) : this() {
            oid = actionGroup.actionGroupOID
            name = actionGroup.actionGroupName
            metadata = actionGroup.metadata
            creationTime = actionGroup.creationTime
            actions = actionGroup.actions
        }

        fun oid(oid: String?) = apply { this.oid = oid }

        fun name(name: String) = apply { this.name = name }

        fun metadata(metadata: String?) = apply { this.metadata = metadata }

        /**
         * Copies the list, so later changes to the caller's list do not reach the built group.
         */
        fun setActions(actions: List<Action>) = apply { this.actions = actions.toList() }

        fun build() = ActionGroup(oid, name, metadata, creationTime, actions)
    }
}
