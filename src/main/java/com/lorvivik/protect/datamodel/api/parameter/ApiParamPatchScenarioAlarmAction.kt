package com.lorvivik.protect.datamodel.api.parameter

import com.squareup.moshi.JsonClass

/**
 * Body of the request that sets the alarm action of a security scenario on a device.
 */
@JsonClass(generateAdapter = true)
data class ApiParamPatchScenarioAlarmAction(
    val deviceId: String,
    val scenarioAction: GenericSecurityScenariosAction
)
