package com.drarefen.epos.models

import org.json.JSONObject

/**
 * Where a new main account lives.
 */
class UserLocation(val city: String, val postalCode: String, val country: String) {

    fun toJson(): JSONObject = JSONObject().put("city", city).put("postalCode", postalCode).put("country", country)
}
