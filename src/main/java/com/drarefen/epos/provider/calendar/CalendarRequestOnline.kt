/*
 * Sends calendar rule writes to the server when EPCalendarRequest.Factory picks online mode. The
 * calendar day calls and deleteRules are not overridden, so here they keep the interface default
 * of -1 and send nothing.
 */
package com.drarefen.epos.provider.calendar

import com.drarefen.epos.models.CalendarRule
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray

/**
 * The calendar's write operations sent to the server. The changes come back as calendar events.
 */
internal object CalendarRequestOnline : ICalendarRequest {

    override fun createRule(rule: CalendarRule): Int = send(EPRequest.Method.post, rule.toJson(), "calendar", "rules")

    override fun updateRule(rule: CalendarRule): Int =
        send(EPRequest.Method.put, rule.toJson(), "calendar", "rules", rule.oid)

    override fun deleteRule(oid: String): Int = send(EPRequest.Method.delete, null, "calendar", "rules", oid)

    /**
     * All the rules go as one JSON array to rules/batch, and an empty list sends "[]".
     */
    override fun createRules(ruleSet: List<CalendarRule>): Int =
        send(EPRequest.Method.post, JSONArray(ruleSet.map { it.toJson() }), "calendar", "rules", "batch")

    override fun updateRules(ruleSet: List<CalendarRule>): Int =
        send(EPRequest.Method.put, JSONArray(ruleSet.map { it.toJson() }), "calendar", "rules", "batch")

    /**
     * The body is a JSONObject or a JSONArray and is sent as its toString text with a JSON content
     * type; a null body, as for deleteRule, sends neither.
     */
    private fun send(method: EPRequest.Method, body: Any?, vararg path: String): Int {
        val builder = EPRequestBuilder.create().setMethod(method).setUrl(*path)
        if (body != null) builder.headerContentTypeJsonUtf8().setPostData(body.toString())
        return builder.send()
    }
}
