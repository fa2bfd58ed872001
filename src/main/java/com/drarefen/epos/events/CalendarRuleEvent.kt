/*
 * Typed events for created, updated and deleted calendar rules; each reads timestamp, name and
 * calendarRuleOID, and missing fields give 0 or empty text.
 */
package com.drarefen.epos.events

import org.json.JSONObject

sealed class CalendarRuleEvent(json: JSONObject) : Event(json.optLong("timestamp"), json.optString("name")) {

    val calendarRuleOID: String = json.optString("calendarRuleOID")

    class Created(json: JSONObject) : CalendarRuleEvent(json)

    class Updated(json: JSONObject) : CalendarRuleEvent(json)

    class Deleted(json: JSONObject) : CalendarRuleEvent(json)
}
