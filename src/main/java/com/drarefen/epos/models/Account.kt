/*
 * Builds the JSON body for creating an account. toJson writes each field under its own key and
 * nests endUser and userLocation as their own JSON. Both factories leave gatewayId, userLocation
 * and applicationId null and store the template as its enum name, e.g. "GUEST".
 */
package com.drarefen.epos.models

import org.json.JSONObject

/**
 * An end-user account to create: the main account of a gateway, or a secondary account (permanent, or
 * temporary until expiration, in ms since the epoch).
 */
class Account(
    val endUser: EndUser,
    val password: String,
    val gatewayId: String?,
    val userLocation: UserLocation?,
    val applicationId: String?,
    val label: String,
    val template: String,
    val expiration: Long? = null,
) {

    enum class AccountTemplate { ADMIN, USER, GUEST }

    /**
     * JSONObject.put removes the key for a null value, so a null gatewayId, userLocation,
     * applicationId or expiration is left out of the body.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("endUser", endUser.toJson())
        .put("password", password)
        .put("gatewayId", gatewayId)
        .put("userLocation", userLocation?.toJson())
        .put("applicationId", applicationId)
        .put("label", label)
        .put("template", template)
        .put("expiration", expiration)

    companion object {
        @JvmStatic
        fun createTempSecondaryAccount(endUser: EndUser, password: String, label: String, template: AccountTemplate, expiration: Long) =
            Account(endUser, password, null, null, null, label, template.toString(), expiration)

        @JvmStatic
        fun createPermanentSecondaryAccount(endUser: EndUser, password: String, label: String, template: AccountTemplate) =
            Account(endUser, password, null, null, null, label, template.toString())
    }
}
