/*
 * Is the entry point for calendar requests: reads go straight to the server, while writes ask
 * Factory for the online or offline implementation on every call. A change of EPOSAgent.isOffLine
 * therefore takes effect on the next write.
 */
package com.drarefen.epos.provider.calendar

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.models.CalendarRule
import com.drarefen.epos.provider.IProvider
import com.drarefen.epos.requests.EPRequestBuilder

/**
 * The calendar requests; each returns a request id. Writes go to the server, or in offline mode to
 * CalendarRequestOffline, which changes the managers itself.
 */
object EPCalendarRequest {

    object Factory : IProvider<ICalendarRequest> {
        override fun provide(): ICalendarRequest =
            if (EPOSAgent.isOffLine) CalendarRequestOffline else CalendarRequestOnline
    }

    /**
     * Each read of this property sends a new request and gives a new id.
     */
    val calendarDays: Int
        get() = EPRequestBuilder.create().setUrl("calendar", "days").send()

    val calendarRules: Int
        get() = EPRequestBuilder.create().setUrl("calendar", "rules").send()

    fun getCalendarRule(oid: String): Int = EPRequestBuilder.create().setUrl("calendar", "rules", oid).send()

    /**
     * The JVM name avoids a clash with getCalendarRules, the getter that the calendarRules
     * property already generates.
     */
    @JvmName("requestCalendarRules")
    fun getCalendarRules(): Int = calendarRules

    fun createRule(rule: CalendarRule): Int = Factory.provide().createRule(rule)

    fun updateRule(rule: CalendarRule): Int = Factory.provide().updateRule(rule)

    fun deleteRule(oid: String): Int = Factory.provide().deleteRule(oid)

    fun createRules(rules: List<CalendarRule>): Int = Factory.provide().createRules(rules)

    fun updateRules(rules: List<CalendarRule>): Int = Factory.provide().updateRules(rules)
}
