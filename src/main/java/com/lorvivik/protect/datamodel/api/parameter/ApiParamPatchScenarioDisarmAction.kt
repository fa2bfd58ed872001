package com.lorvivik.protect.datamodel.api.parameter

import com.squareup.moshi.JsonClass

/**
 * Body of the request that sets the disarm action of a security scenario on a device.
 */
@JsonClass(generateAdapter = true)
data class ApiParamPatchScenarioDisarmAction(
    val deviceId: String,
    val scenarioAction: GenericSecurityScenariosAction
)
