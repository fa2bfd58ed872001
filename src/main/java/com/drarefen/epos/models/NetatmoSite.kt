package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A site of the user's Netatmo account, as the Netatmo discovery events list it.
 */
sealed class NetatmoSite(val siteId: String, val label: String) {

    /**
     * A Home Coach: an indoor air-quality monitor that is attached on its own, without a gateway.
     */
    class HomeCoach(siteId: String, label: String) : NetatmoSite(siteId, label) {

        /**
         * A missing siteId or label becomes an empty string.
         */
        constructor(json: JSONObject) : this(json.optString("siteId"), json.optString("label"))
    }
}
