package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A room or a floor of the setup; the root place holds the others in subPlaces.
 */
class Place(json: JSONObject) {
    val placeOID: String = json.optString("oid")
    val oid: String
        get() = placeOID
    var label: String = json.optString("label")
    var placeName: String = json.optString("name", label)
    var placeType: Int = json.optInt("type")
    val subPlaces: List<Place> = json.optJSONArray("subPlaces").let { array ->
        (0 until (array?.length() ?: 0)).mapNotNull { array!!.optJSONObject(it)?.let(::Place) }
    }

    /**
     * This place and every place under it.
     */
    val allPlaces: List<Place>
        get() = listOf(this) + subPlaces.flatMap { it.allPlaces }
}
