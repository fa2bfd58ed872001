package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A day profile of the calendar, as the server describes it; rules say on which dates it applies.
 */
class CalendarDay(json: JSONObject = JSONObject()) {

    var oid: String = json.optString("oid")
}
