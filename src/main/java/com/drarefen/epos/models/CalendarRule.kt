package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A rule of the calendar: which calendar day applies on which dates. "type" tells the kind of rule.
 */
sealed class CalendarRule(json: JSONObject) {

    var oid: String = json.optString("oid")
    var calendarDayOID: String = json.optString("calendarDayOID")

    protected abstract val type: String

    open fun toJson(): JSONObject =
        JSONObject().put("oid", oid).put("type", type).put("calendarDayOID", calendarDayOID)

    companion object {
        /**
         * An end date field with this value means the rule never ends.
         */
        const val DATE_INFINITE = -1

        /**
         * Null for a rule of an unknown type.
         */
        @JvmStatic
        fun createFromJson(json: JSONObject): CalendarRule? = when (json.optString("type")) {
            CalendarRuleDaily.TYPE -> CalendarRuleDaily(json)
            CalendarRuleWeekly.TYPE -> CalendarRuleWeekly(json)
            CalendarRuleMonthly.TYPE -> CalendarRuleMonthly(json)
            CalendarRuleAnnually.TYPE -> CalendarRuleAnnually(json)
            CalendarRuleSpecificDay.TYPE -> CalendarRuleSpecificDay(json)
            else -> null
        }
    }
}

class CalendarRuleDaily(json: JSONObject = JSONObject()) : CalendarRule(json) {
    override val type = TYPE

    companion object {
        const val TYPE = "DAILY"
    }
}

/**
 * Applies on the days of dayMask, every period weeks, from the start date to the end date.
 */
class CalendarRuleWeekly(json: JSONObject = JSONObject()) : CalendarRule(json) {
    override val type = TYPE
    var startYear = json.optInt("startYear")
    var startMonth = json.optInt("startMonth")
    var startDay = json.optInt("startDay")
    var endYear = json.optInt("endYear", DATE_INFINITE)
    var endMonth = json.optInt("endMonth", DATE_INFINITE)
    var endDay = json.optInt("endDay", DATE_INFINITE)
    var dayMask: DayMask? = if (json.has("dayMask")) DayMask(json.optInt("dayMask")) else null
    var period = json.optInt("period", 1)

    override fun toJson(): JSONObject = super.toJson()
        .put("startYear", startYear).put("startMonth", startMonth).put("startDay", startDay)
        .put("endYear", endYear).put("endMonth", endMonth).put("endDay", endDay)
        .put("dayMask", dayMask?.mask).put("period", period)

    /**
     * The week days as bits: MONDAY is 1, TUESDAY 2, up to SUNDAY 64.
     */
    data class DayMask(val mask: Int)

    companion object {
        const val TYPE = "WEEKLY"
    }
}

class CalendarRuleMonthly(json: JSONObject = JSONObject()) : CalendarRule(json) {
    override val type = TYPE

    companion object {
        const val TYPE = "MONTHLY"
    }
}

class CalendarRuleAnnually(json: JSONObject = JSONObject()) : CalendarRule(json) {
    override val type = TYPE

    companion object {
        const val TYPE = "ANNUALLY"
    }
}

/**
 * Applies on one date only.
 */
class CalendarRuleSpecificDay(json: JSONObject = JSONObject()) : CalendarRule(json) {
    override val type = TYPE
    var year = json.optInt("year")
    var month = json.optInt("month")
    var day = json.optInt("day")

    override fun toJson(): JSONObject = super.toJson().put("year", year).put("month", month).put("day", day)

    companion object {
        const val TYPE = "SPECIFIC_DAY"
    }
}
