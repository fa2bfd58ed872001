/*
 * Holds a secret and turns it to and from JSON; oid is set only by the JSON constructor, and
 * toJSONObject does not write it back.
 */
package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A secret of the setup (e.g. a voice assistant PIN), kept under a scope.
 */
class Secret(
    val label: String,
    val userName: String,
    val scope: String,
    val targetType: SecretTargetType,
    val target: String,
    val type: String,
    var secretValue: String
) {
    var oid: String = ""

    /**
     * An unknown or missing targetType falls back to SETUP, and secretValue comes from "value".
     */
    constructor(json: JSONObject) : this(
        json.optString("label"),
        json.optString("userName"),
        json.optString("scope"),
        SecretTargetType.entries.firstOrNull { it.name == json.optString("targetType") } ?: SecretTargetType.SETUP,
        json.optString("target"),
        json.optString("type"),
        json.optString("value")
    ) {
        oid = json.optString("oid")
    }

    /**
     * The oid is left out, so the same body serves create and update; EPSecretRequest.updateSecret
     * puts the oid in the path.
     */
    fun toJSONObject(): JSONObject = JSONObject()
        .put("label", label).put("userName", userName).put("scope", scope).put("targetType", targetType.name)
        .put("target", target).put("type", type).put("value", secretValue)

    enum class SecretTargetType { SETUP }
}
