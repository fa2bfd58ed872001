/*
 * Models token-refresh and site-discovery outcomes as subclasses of one sealed event type, each
 * built either from explicit values or from a JSONObject. Every JSON constructor reads its keys
 * with optLong, optString or optJSONArray, so a missing key yields a default value instead of
 * throwing. Each subclass passes timestamp and name up through OgcpEvent to Event and then assigns
 * its own read-only fields in its constructor body.
 */
package com.drarefen.epos.events

import org.json.JSONObject

sealed class OgcpEvent : Event {
    /**
     * Only forwards timestamp and name to Event, so each subclass must initialise its own fields
     * in its constructor body.
     */
    constructor(
        timestamp: Long,
        name: String
    ) : super(timestamp, name)

    /**
     * Reports a failed token refresh, carrying the failure type alongside the setup and cloud
     * identifiers.
     */
    class TokensRefreshFailedEvent : OgcpEvent {
        constructor(
            timestamp: Long,
            name: String,
            setupOID: String,
            cloudId: String,
            failureType: String
        ) : super(timestamp, name) {
            this.setupOID = setupOID
            this.cloudId = cloudId
            this.failureType = failureType
        }

        // Reads the same five keys the primary constructor takes, in the same order; absent keys
        // become 0 or an empty string.
        constructor(jsonObject: JSONObject) : this(
            jsonObject.optLong("timestamp"),
            jsonObject.optString("name"),
            jsonObject.optString("setupOID"),
            jsonObject.optString("cloudId"),
            jsonObject.optString("failureType"),
        )

        /**
         * The setup oid linked to the event
         */
        val setupOID: String

        /**
         * The cloudId linked to the event
         */
        val cloudId: String

        /**
         * The failure type linked to the event
         */
        val failureType: String

    }

    /**
     * Reports a successful token refresh, so unlike the failed variant it carries no failureType.
     */
    class TokensRefreshCompletedEvent : OgcpEvent {
        constructor(timestamp: Long, name: String, setupOID: String, cloudId: String) : super(
            timestamp, name
        ) {
            this.setupOID = setupOID
            this.cloudId = cloudId
        }

        constructor(jsonObject: JSONObject) : this(
            jsonObject.optLong("timestamp"),
            jsonObject.optString("name"),
            jsonObject.optString("setupOID"),
            jsonObject.optString("cloudId"),
        )

        val setupOID: String

        val cloudId: String
    }

    /**
     * Has the same fields and JSON keys as TokensRefreshFailedEvent, but for a failed discovery of
     * the sites list.
     */
    class DiscoverSitesFailedEvent : OgcpEvent {
        constructor(
            timestamp: Long,
            name: String,
            setupOID: String,
            cloudId: String,
            failureType: String
        ) : super(timestamp, name) {
            this.setupOID = setupOID
            this.cloudId = cloudId
            this.failureType = failureType
        }

        constructor(jsonObject: JSONObject) : this(
            jsonObject.optLong("timestamp"),
            jsonObject.optString("name"),
            jsonObject.optString("setupOID"),
            jsonObject.optString("cloudId"),
            jsonObject.optString("failureType"),
        )

        val setupOID: String

        val cloudId: String

        val failureType: String
    }

    class DiscoverSitesCompletedEvent : OgcpEvent {
        constructor(
            timestamp: Long,
            name: String,
            setupOID: String,
            cloudId: String,
            sites: List<Site>
        ) : super(timestamp, name) {
            this.setupOID = setupOID
            this.cloudId = cloudId
            this.sites = sites
        }

        /**
         * An absent or non-array "sites" value turns into an empty list rather than null.
         */
        constructor(jsonObject: JSONObject) : this(
            jsonObject.optLong("timestamp"),
            jsonObject.optString("name"),
            jsonObject.optString("setupOID"),
            jsonObject.optString("cloudId"),
            jsonObject.optJSONArray("sites")?.let { array ->
                // Each entry is built through Site's JSON constructor, looked up by reflection
                (0 until array.length()).mapNotNull { index ->
                    try {
                        // Looks up Site's JSONObject constructor at run time; only
                        // NoSuchMethodException is caught here, so any other exception raised
                        // while building a Site propagates out of this constructor.
                        Site::class.java.getConstructor(JSONObject::class.java)
                            .newInstance(array.optJSONObject(index))
                    } catch (e: NoSuchMethodException) {
                        // Null results are dropped by mapNotNull, so a lookup failure shortens the
                        // list instead of leaving gaps.
                        null
                    }
                }
            } ?: emptyList()
        )

        val setupOID: String
        val cloudId: String

        val sites: List<Site>

        /**
         * Data class, so two sites are equal when both siteId and label match.
         */
        data class Site(val siteId: String, val label: String) {
            constructor(jsonObject: JSONObject) : this(
                jsonObject.optString("siteId"),
                jsonObject.optString("label")
            )
        }
    }

    /**
     * Takes name after setupOID, cloudId and siteId, unlike the other subclasses, so positional
     * callers must follow this order.
     */
    class DiscoverSiteFailedEvent : OgcpEvent {
        constructor(
            timestamp: Long,
            setupOID: String,
            cloudId: String,
            siteId: String,
            name: String,
            failureType: String
        ) : super(timestamp, name) {
            this.setupOID = setupOID
            this.cloudId = cloudId
            this.siteId = siteId
            this.failureType = failureType
        }

        /**
         * Reads the keys in this subclass's own parameter order, with name fifth.
         */
        constructor(jsonObject: JSONObject) : this(
            jsonObject.optLong("timestamp"),
            jsonObject.optString("setupOID"),
            jsonObject.optString("cloudId"),
            jsonObject.optString("siteId"),
            jsonObject.optString("name"),
            jsonObject.optString("failureType"),
        )

        val setupOID: String
        val cloudId: String
        val siteId: String
        val failureType: String
    }

    /**
     * Reports a successful discovery of one site, identified by siteId.
     */
    class DiscoverSiteCompletedEvent : OgcpEvent {
        constructor(
            timestamp: Long,
            name: String,
            setupOID: String,
            cloudId: String,
            siteId: String
        ) : super(timestamp, name) {
            this.setupOID = setupOID
            this.cloudId = cloudId
            this.siteId = siteId
        }

        constructor(jsonObject: JSONObject) : this(
            jsonObject.optLong("timestamp"),
            jsonObject.optString("name"),
            jsonObject.optString("setupOID"),
            jsonObject.optString("cloudId"),
            jsonObject.optString("siteId"),
        )

        val setupOID: String

        val cloudId: String

        val siteId: String
    }

}
