package com.drarefen.epos.models

import com.drarefen.epos.events.EndUserEvent
import org.json.JSONObject

/**
 * A user of the setup, as `enduser` gives it.
 */
class EndUser(json: JSONObject) {
    private val json = JSONObject(json.toString())

    val userId: String = json.optString("userId")
    val email: String = json.optString("email")
    val firstName: String = json.optString("firstName")
    val lastName: String = json.optString("lastName")

    fun toJson(): JSONObject = JSONObject(json.toString())

    companion object {
        /**
         * The user with the fields that the event changed, the others kept.
         */
        @JvmStatic
        fun copyFromEvent(event: EndUserEvent.Account.Updated, user: EndUser): EndUser {
            val merged = user.toJson()
            event.json.keys().forEach { key -> if (key != "name" && key != "timestamp") merged.put(key, event.json.get(key)) }
            return EndUser(merged)
        }
    }
}
