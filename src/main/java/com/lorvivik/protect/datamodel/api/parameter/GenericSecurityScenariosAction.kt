package com.lorvivik.protect.datamodel.api.parameter

import com.squareup.moshi.Json

/**
 * What a security scenario does when it runs.
 */
enum class GenericSecurityScenariosAction {
    @Json(name = "none") NONE,
    @Json(name = "disarm") DISARM,
    @Json(name = "partial") PARTIAL,
    @Json(name = "total") TOTAL,
    @Json(name = "alarm") ALARM
}
