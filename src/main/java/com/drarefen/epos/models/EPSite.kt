package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A partner site (a Netatmo or Muller gateway candidate of the user's partner account). Its
 * siteId is the candidate id to attach it with.
 */
data class EPSite(val siteId: String, val label: String) {

    /**
     * A missing siteId or label becomes an empty string.
     */
    constructor(json: JSONObject) : this(json.optString("siteId"), json.optString("label"))
}
