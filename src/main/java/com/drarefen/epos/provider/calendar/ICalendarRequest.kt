package com.drarefen.epos.provider.calendar

import com.drarefen.epos.models.CalendarDay
import com.drarefen.epos.models.CalendarRule

/**
 * The calendar's write operations; each returns a request id. A call that an implementation does not
 * override returns -1 and sends nothing.
 */
interface ICalendarRequest {
    fun createCalendarDay(day: CalendarDay): Int = -1

    fun updateCalendarDay(day: CalendarDay): Int = -1

    fun deleteCalendarDay(oid: String): Int = -1

    fun createRule(rule: CalendarRule): Int = -1

    fun updateRule(rule: CalendarRule): Int = -1

    fun deleteRule(oid: String): Int = -1

    fun createRules(ruleSet: List<CalendarRule>): Int = -1

    fun updateRules(ruleSet: List<CalendarRule>): Int = -1

    fun deleteRules(oidList: List<String>): Int = -1
}
