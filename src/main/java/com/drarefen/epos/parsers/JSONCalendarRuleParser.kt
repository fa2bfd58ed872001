package com.drarefen.epos.parsers

import com.drarefen.epos.models.CalendarRule
import com.drarefen.epos.models.CalendarRuleDaily
import com.drarefen.epos.models.CalendarRuleSpecificDay
import com.drarefen.epos.models.CalendarRuleWeekly
import org.json.JSONArray
import org.json.JSONException
import java.io.InputStream

/**
 * Reads the server's list of calendar rules and sorts them by kind.
 */
class JSONCalendarRuleParser {

    private var rules: List<CalendarRule> = emptyList()

    /**
     * False when the stream does not hold a JSON array. Items of an unknown type are skipped.
     */
    fun parse(input: InputStream): Boolean {
        val array = try {
            JSONArray(input.bufferedReader(Charsets.UTF_8).use { it.readText() })
        } catch (e: JSONException) {
            return false
        }
        rules = (0 until array.length()).mapNotNull { i -> array.optJSONObject(i)?.let { CalendarRule.createFromJson(it) } }
        return true
    }

    fun getParsedCalendarDailyRule(): List<CalendarRuleDaily> = rules.filterIsInstance<CalendarRuleDaily>()

    fun getParsedCalendarSpecificDayRule(): List<CalendarRuleSpecificDay> = rules.filterIsInstance<CalendarRuleSpecificDay>()

    fun getParsedCalendarWeeklyRule(): List<CalendarRuleWeekly> = rules.filterIsInstance<CalendarRuleWeekly>()
}
