/*
 * Models the outcome of Zigbee network operations on a gateway as a closed hierarchy with five
 * operation groups (Bind, Create, Join, Leave and Refresh), each split into Completed and Failed
 * leaves. Each leaf passes timestamp and name up to Event and keeps gatewayId here, and each
 * Failed leaf also carries a failureType string. Every leaf has a secondary constructor that reads
 * the same JSON keys, so one payload shape fills any leaf. Because the hierarchy is sealed, a
 * `when` over a group or over the root can list its leaves exhaustively without an else branch.
 */
package com.drarefen.epos.events

import org.json.JSONObject

/**
 * gatewayId is the only field that every network event adds to Event, so handlers can route any
 * leaf by gateway without matching its group first.
 */
sealed class ZigbeeNetworkEvent(
    timestamp: Long,
    name: String,
    val gatewayId: String,
) : Event(timestamp, name) {

    /* Bind */

    sealed class Bind(
        timestamp: Long,
        name: String,
        gatewayId: String
    ) : ZigbeeNetworkEvent(timestamp, name, gatewayId) {

        class Completed(timestamp: Long, name: String, gatewayId: String) :
            Bind(timestamp, name, gatewayId) {
            /**
             * org.json's opt getters never throw on a missing key: an absent timestamp becomes 0
             * and absent strings become empty, so a partial payload still yields an event.
             */
            constructor(json: JSONObject) : this(
                json.optLong("timestamp"),
                json.optString("name"),
                json.optString("gatewayId")
            )
        }

        /**
         * Adds only failureType to the shared fields, so a caller can check `is Failed` inside a
         * group to read the reason.
         */
        class Failed(timestamp: Long, name: String, gatewayId: String, val failureType: String) :
            Bind(timestamp, name, gatewayId) {
            /**
             * Reads failureType from its own key; a payload without it gives an empty string
             * rather than an error.
             */
            constructor(json: JSONObject) : this(
                json.optLong("timestamp"),
                json.optString("name"),
                json.optString("gatewayId"),
                json.optString("failureType")
            )
        }
    }

    /* Create */

    sealed class Create(
        timestamp: Long,
        name: String,
        gatewayId: String
    ) : ZigbeeNetworkEvent(timestamp, name, gatewayId) {

        /**
         * Takes the same fields and JSON keys as Bind.Completed, so only the class chosen by the
         * caller tells the two operations apart.
         */
        class Completed(timestamp: Long, name: String, gatewayId: String) :
            Create(timestamp, name, gatewayId) {
            constructor(json: JSONObject) : this(
                json.optLong("timestamp"),
                json.optString("name"),
                json.optString("gatewayId")
            )
        }

        class Failed(timestamp: Long, name: String, gatewayId: String, val failureType: String) :
            Create(timestamp, name, gatewayId) {
            constructor(json: JSONObject) : this(
                json.optLong("timestamp"),
                json.optString("name"),
                json.optString("gatewayId"),
                json.optString("failureType")
            )
        }
    }

    /* Join */

    sealed class Join(
        timestamp: Long,
        name: String,
        gatewayId: String
    ) : ZigbeeNetworkEvent(timestamp, name, gatewayId) {

        class Completed(timestamp: Long, name: String, gatewayId: String) :
            Join(timestamp, name, gatewayId) {
            constructor(json: JSONObject) : this(
                json.optLong("timestamp"),
                json.optString("name"),
                json.optString("gatewayId")
            )
        }

        /**
         * A Join failure is not a Bind failure even when every field matches, because the two
         * share no class below ZigbeeNetworkEvent.
         */
        class Failed(timestamp: Long, name: String, gatewayId: String, val failureType: String) :
            Join(timestamp, name, gatewayId) {
            constructor(json: JSONObject) : this(
                json.optLong("timestamp"),
                json.optString("name"),
                json.optString("gatewayId"),
                json.optString("failureType")
            )
        }
    }

    /* Leave */

    sealed class Leave(
        timestamp: Long,
        name: String,
        gatewayId: String
    ) : ZigbeeNetworkEvent(timestamp, name, gatewayId) {

        class Completed(timestamp: Long, name: String, gatewayId: String) :
            Leave(timestamp, name, gatewayId) {
            constructor(json: JSONObject) : this(
                json.optLong("timestamp"),
                json.optString("name"),
                json.optString("gatewayId")
            )
        }

        /**
         * Follows the same shape as the other Failed leaves, so reading failureType needs no
         * knowledge of the operation.
         */
        class Failed(timestamp: Long, name: String, gatewayId: String, val failureType: String) :
            Leave(timestamp, name, gatewayId) {
            constructor(json: JSONObject) : this(
                json.optLong("timestamp"),
                json.optString("name"),
                json.optString("gatewayId"),
                json.optString("failureType")
            )
        }
    }

    /* Refresh */

    sealed class Refresh(
        timestamp: Long,
        name: String,
        gatewayId: String
    ) : ZigbeeNetworkEvent(timestamp, name, gatewayId) {

        class Completed(timestamp: Long, name: String, gatewayId: String) :
            Refresh(timestamp, name, gatewayId) {
            constructor(json: JSONObject) : this(
                json.optLong("timestamp"),
                json.optString("name"),
                json.optString("gatewayId")
            )
        }

        /**
         * Refresh is the last group; adding a group means adding both leaves so exhaustive checks
         * stay consistent.
         */
        class Failed(timestamp: Long, name: String, gatewayId: String, val failureType: String) :
            Refresh(timestamp, name, gatewayId) {
            constructor(json: JSONObject) : this(
                json.optLong("timestamp"),
                json.optString("name"),
                json.optString("gatewayId"),
                json.optString("failureType")
            )
        }
    }

}
