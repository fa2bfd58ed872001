/*
 * Holds one rating with its comment, platform, date and version, and converts it to and from a
 * JSON object using the keys rating, comment, platform, date and version. toString prints that
 * JSON, or an empty string if building it throws.
 */
package com.lorvivik.connexoon.models

import org.json.JSONException
import org.json.JSONObject

class RatingModel {
    var rate: String = ""
    var comment: String? = null
    var platform: String? = null
    var date: String = ""
    var version: String = ""

    override fun toString(): String {
        return try {
            toJson(this).toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        }
    }

    companion object {

        @Throws(JSONException::class)
        fun fromJson(json: String): RatingModel {
            val jsonObject = JSONObject(json)
            val model = RatingModel()
            // A missing rating key becomes "0"; the other keys fall back to optString's empty
            // default, so comment and platform are never null after parsing.
            model.rate = jsonObject.optString("rating", "0")
            model.comment = jsonObject.optString("comment")
            model.platform = jsonObject.optString("platform")
            model.date = jsonObject.optString("date")
            model.version = jsonObject.optString("version")
            return model
        }


        @Throws(JSONException::class)
        fun toJson(model: RatingModel?): JSONObject {
            if (null == model) {
                // A null model gives an empty object instead of an exception.
                return JSONObject()
            }

            val jsonObject = JSONObject()
            jsonObject.put("rating", model.rate)
            // With org.json, putting a null comment or platform removes that key, so it is absent
            // from the output.
            jsonObject.put("comment", model.comment)
            jsonObject.put("platform", model.platform)
            jsonObject.put("date", model.date)
            jsonObject.put("version", model.version)
            return jsonObject
        }
    }
}
