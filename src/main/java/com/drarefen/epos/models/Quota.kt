package com.drarefen.epos.models

import org.json.JSONObject

/**
 * The limits of the setup's options, as `setup/options/quota` gives them (name to value).
 */
class Quota(json: JSONObject) {
    val values: Map<String, Any> = json.keys().asSequence().associateWith { json.get(it) }
}
