/*
 * Exercises EPCalendarRuleManager's create, update, delete and read calls, plus the CalendarRule
 * JSON and default-rule helpers. Write callbacks are asserted right away against the manager's
 * cached lists such as calendarRuleWeekly, so those lists must already be updated when a callback
 * fires. setRules(emptyList()) resets that cache at the start of tests that compare exact sizes.
 * weekly() is the shared fixture: a weekly rule for "day-1" built by the default helper with 1 and
 * DayMask(3).
 */
package com.drarefen.epos.manager

import com.drarefen.epos.extension.setDefaultCalendarRuleWeeklyForYearAndDayMask
import com.drarefen.epos.models.CalendarRule
import com.drarefen.epos.models.CalendarRuleDaily
import com.drarefen.epos.models.CalendarRuleSpecificDay
import com.drarefen.epos.models.CalendarRuleWeekly
import com.drarefen.epos.models.CalendarRuleWeekly.DayMask
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Calendar rules through EPCalendarRuleManager: each write completes when its event comes back.
 */
@RunWith(RobolectricTestRunner::class)
class EPCalendarRuleManagerTest : LoggedInCloud() {

    /**
     * EPCalendarRuleManager is an object, so the same instance is initialized and cleared around
     * every test.
     */
    override val managers get() = listOf<EPOSManager>(EPCalendarRuleManager)

    private fun weekly() = CalendarRuleWeekly().apply {
        calendarDayOID = "day-1"
        // As defaultWeeklyRuleStartsTodayInGmtPlusOne checks, this yields today's day in GMT+01:00
        // as startDay, an endYear one year on, and period 1.
        setDefaultCalendarRuleWeeklyForYearAndDayMask(1, DayMask(3))
    }

    @Test
    fun ruleIsCreatedUpdatedAndDeleted() {
        // Empties the cache so the list comparison below sees only the rule created here.
        EPCalendarRuleManager.setRules(emptyList())
        val created = Answer<CalendarRule>()
        EPCalendarRuleManager.createCalendarRule(weekly(), { created.ok(it) }, { created.fail(it) })
        val rule = created.get() as CalendarRuleWeekly
        assertTrue(rule.oid.isNotEmpty())
        assertEquals(DayMask(3), rule.dayMask)
        // No await is used: the cached weekly list must already hold the new rule when the
        // callback fires.
        assertEquals(listOf(rule.oid), EPCalendarRuleManager.calendarRuleWeekly.map { it.oid })

        // Changed locally before sending; the lookup by OID afterwards must show period 2.
        rule.period = 2
        val updated = Answer<CalendarRule>()
        EPCalendarRuleManager.updateCalendarRule(rule, { updated.ok(it) }, { updated.fail(it) })
        updated.get()
        assertEquals(2, (EPCalendarRuleManager.getCalendarRuleByOID(rule.oid) as CalendarRuleWeekly).period)

        val deleted = Answer<CalendarRule>()
        EPCalendarRuleManager.deleteCalendarRule(rule.oid, { deleted.ok(it) }, { deleted.fail(it) })
        assertEquals(rule.oid, deleted.get().oid)
        assertNull(EPCalendarRuleManager.getCalendarRuleByOID(rule.oid))
    }

    @Test
    fun batchCreateCompletesWithEveryRuleAndTheListIsReadBack() {
        EPCalendarRuleManager.setRules(emptyList())
        // Two different rule types in one batch; each must land in its own typed list.
        val day = CalendarRuleSpecificDay().apply { calendarDayOID = "day-2"; year = 2030; month = 7; day = 14 }
        val created = Answer<List<CalendarRule>>()
        EPCalendarRuleManager.createCalendarRules(listOf(CalendarRuleDaily(), day), { created.ok(it) }, { created.fail(it) })
        assertEquals(2, created.get().size)
        assertEquals(1, EPCalendarRuleManager.calendarRuleDaily.size)
        assertEquals(14, EPCalendarRuleManager.calendarRuleSpecificDay.single().day)

        // Clearing the cache again makes requestCalendarRules rebuild it from the server, which
        // still holds both rules.
        EPCalendarRuleManager.setRules(emptyList())
        val read = Answer<List<CalendarRule>>()
        EPCalendarRuleManager.requestCalendarRules({ read.ok(it) }, { read.fail(it) })
        assertEquals(2, read.get().size)
        assertEquals(2, EPCalendarRuleManager.rules.size)
        // A second read must replace the cache rather than append to it, so the size stays at 2.
        val again = Answer<List<CalendarRule>>()
        EPCalendarRuleManager.requestCalendarRules({ again.ok(it) }, { again.fail(it) })
        again.get()
        assertEquals(2, EPCalendarRuleManager.rules.size)
    }

    @Test
    fun writesSentTogetherEachCompleteWithTheirOwnRule() {
        val first = Answer<CalendarRule>()
        val second = Answer<CalendarRule>()
        // Differs from the first rule only by DayMask(5), so the assertions can tell which
        // callback received which rule.
        val other = weekly().apply { dayMask = DayMask(5) }
        EPCalendarRuleManager.createCalendarRule(weekly(), { first.ok(it) }, { first.fail(it) })
        EPCalendarRuleManager.createCalendarRule(other, { second.ok(it) }, { second.fail(it) })
        // Both creates are pending together, yet the first callback must receive mask 3 and the
        // second mask 5.
        val (a, b) = listOf(first.get() as CalendarRuleWeekly, second.get() as CalendarRuleWeekly)
        assertEquals(listOf(DayMask(3), DayMask(5)), listOf(a.dayMask, b.dayMask))

        val firstUpdate = Answer<CalendarRule>()
        val secondUpdate = Answer<CalendarRule>()
        EPCalendarRuleManager.updateCalendarRule(a, { firstUpdate.ok(it) }, { firstUpdate.fail(it) })
        EPCalendarRuleManager.updateCalendarRule(b, { secondUpdate.ok(it) }, { secondUpdate.fail(it) })
        assertEquals(listOf(a.oid, b.oid), listOf(firstUpdate.get().oid, secondUpdate.get().oid))
    }

    @Test
    fun unknownRuleIsAnError() {
        val missing = Answer<CalendarRule>()
        // An OID the server does not know must reach the error callback.
        EPCalendarRuleManager.requestCalendarRule("nope", { missing.ok(it) }, { missing.fail(it) })
        missing.error()
    }

    @Test
    fun defaultWeeklyRuleStartsTodayInGmtPlusOne() {
        val rule = weekly()
        // The expected start day is today's date in GMT+01:00, the zone named in the test, not the
        // runner's default zone.
        val today = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"))
        assertEquals(today.get(Calendar.DAY_OF_MONTH), rule.startDay)
        assertEquals(today.get(Calendar.YEAR) + 1, rule.endYear)
        assertEquals(1, rule.period)

        // With no arguments, the default rule has no end year (DATE_INFINITE) and no day mask.
        val open = CalendarRuleWeekly().apply { setDefaultCalendarRuleWeeklyForYearAndDayMask() }
        assertEquals(CalendarRule.DATE_INFINITE, open.endYear)
        assertNull(open.dayMask)
    }

    @Test
    fun rulesOfUnknownTypeAreNotBuilt() {
        // createFromJson returns null for a type it does not build, while a weekly rule survives a
        // toJson round trip with its mask.
        assertNull(CalendarRule.createFromJson(org.json.JSONObject().put("type", "HOURLY")))
        val copy = CalendarRule.createFromJson(weekly().toJson()) as CalendarRuleWeekly
        assertEquals(DayMask(3), copy.dayMask)
    }
}
