package com.drarefen.epos.events

import com.drarefen.epos.models.NetatmoSite
import org.json.JSONObject

/**
 * Typed events of the Netatmo pairing flows.
 */
sealed class NetatmoEvent(timestamp: Long, name: String) : Event(timestamp, name) {

    /**
     * The answer to a search for the Home Coachs of the Netatmo account.
     */
    sealed class DiscoverHomeCoachsCandidates(timestamp: Long, name: String) : NetatmoEvent(timestamp, name) {

        /**
         * A missing "sites" array gives an empty list; entries that are not objects are skipped.
         */
        class Completed(timestamp: Long, name: String, val sites: List<NetatmoSite.HomeCoach>) :
            DiscoverHomeCoachsCandidates(timestamp, name) {

            constructor(json: JSONObject) : this(
                json.optLong("timestamp"),
                json.optString("name"),
                json.optJSONArray("sites")?.let { array ->
                    (0 until array.length()).mapNotNull { i -> array.optJSONObject(i)?.let { NetatmoSite.HomeCoach(it) } }
                } ?: emptyList()
            )
        }

        class Failed(timestamp: Long, name: String, val failureType: String) :
            DiscoverHomeCoachsCandidates(timestamp, name) {

            constructor(json: JSONObject) : this(
                json.optLong("timestamp"),
                json.optString("name"),
                json.optString("failureType")
            )
        }
    }
}
