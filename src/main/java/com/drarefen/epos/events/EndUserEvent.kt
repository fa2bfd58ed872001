package com.drarefen.epos.events

import org.json.JSONObject

/**
 * Events about the end users of the setup.
 */
sealed class EndUserEvent(timestamp: Long, name: String) : Event(timestamp, name) {

    sealed class Account(json: JSONObject) : EndUserEvent(json.optLong("timestamp"), json.optString("name")) {

        val userId: String = json.optString("userId")

        class Created(json: JSONObject) : Account(json)

        /**
         * Carries the fields of the user that changed, as the server sent them.
         */
        class Updated(val json: JSONObject) : Account(json)

        class Deleted(json: JSONObject) : Account(json)
    }
}
