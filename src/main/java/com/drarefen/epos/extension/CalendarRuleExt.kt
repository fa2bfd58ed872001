/*
 * Fills a weekly calendar rule so it starts on the current date in the given time zone, sets its
 * end date and day mask, and repeats every week.
 */
package com.drarefen.epos.extension

import com.drarefen.epos.models.CalendarRule
import com.drarefen.epos.models.CalendarRuleWeekly
import com.drarefen.epos.models.CalendarRuleWeekly.DayMask
import java.util.Calendar
import java.util.TimeZone

fun CalendarRuleWeekly.setDefaultCalendarRuleWeeklyForYearAndDayMask(
    numberOfYearToAdd: Int = CalendarRule.DATE_INFINITE,
    dayMask: DayMask? = null,
    timeZone: TimeZone = TimeZone.getTimeZone("GMT+1"),
) {
    val calendar = Calendar.getInstance(timeZone)
    startYear = calendar.get(Calendar.YEAR)
    // Calendar.MONTH counts from 0, so adding 1 stores months as 1 to 12.
    startMonth = calendar.get(Calendar.MONTH) + 1
    startDay = calendar.get(Calendar.DAY_OF_MONTH)

    // DATE_INFINITE as the year count means an open end, marked by DATE_INFINITE in all three end
    // fields.
    if (numberOfYearToAdd == CalendarRule.DATE_INFINITE) {
        endYear = CalendarRule.DATE_INFINITE
        endMonth = CalendarRule.DATE_INFINITE
        endDay = CalendarRule.DATE_INFINITE
    } else {
        // Only the year changes. For example, a rule starting on day 10 of month 5 with 2 years
        // added ends on day 10 of month 5, two years later.
        calendar[Calendar.YEAR] = startYear + numberOfYearToAdd
        endYear = calendar.get(Calendar.YEAR)
        endMonth = calendar.get(Calendar.MONTH) + 1
        endDay = calendar.get(Calendar.DAY_OF_MONTH)
    }

    // A null mask is stored as given, and period 1 means the rule repeats every week.
    this.dayMask = dayMask
    period = 1
}
