/*
 * Builds a house record and its locks from a JSON object. Every field is read with opt* calls, so
 * an absent key gives an empty string instead of throwing. Each element of the locks array is
 * turned into a Lock in the same lenient way.
 */
package com.drarefen.epos.models

import org.json.JSONObject

data class AugustHouse(
    val id: String,
    val name: String,
    val locks: List<Lock>
) {

    constructor(json: JSONObject) : this(
        id = json.optString("id"),
        name = json.optString("name"),
        locks = json.optJSONArray("locks")?.let { array ->
            val locks = arrayListOf<Lock>()
            for (i in 0 until array.length()) {
                // Missing entries become locks with empty fields
                locks.add(Lock(array.optJSONObject(i) ?: JSONObject()))
            }
            // If the locks array itself is absent, the elvis below gives an empty list, never
            // null.
            locks
        } ?: emptyList()
    )

    data class Lock(
        val id: String,
        val name: String
    ) {
        constructor(json: JSONObject) : this(
            id = json.optString("id"),
            name = json.optString("name")
        )
    }
}
