/*
 * Keeps three rule lists (weekly, daily and specific day), each replaced whole by its setter and
 * read back as stored, plus listeners that callers notify by hand. Setters copy the given list, so
 * later changes to the caller's list do not reach the manager. Setting rules fires no event.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.models.CalendarRuleDaily
import com.drarefen.epos.models.CalendarRuleSpecificDay
import com.drarefen.epos.models.CalendarRuleWeekly

/**
 * Holds the calendar rules of the setup by kind (daily, weekly, specific day).
 */
class CalendarRuleManager private constructor() : EPOSManager {

    interface Listener {
        fun onCalendarRuleCreated(oid: String) {}
        fun onCalendarRuleUpdated(oid: String) {}
        fun onCalendarRuleDeleted(oid: String) {}
        fun onCalendarRulesChanged() {}
    }

    @Volatile
    private var weeklyRules: List<CalendarRuleWeekly> = emptyList()
    /**
     * Unlike the other two, this list may be null: setDailyRules(null) stores null and the getter
     * returns it, while clear() resets it to an empty list.
     */
    @Volatile
    private var dailyRules: List<CalendarRuleDaily>? = emptyList()
    @Volatile
    private var specificRules: List<CalendarRuleSpecificDay> = emptyList()
    private val listeners = mutableSetOf<Listener>()

    fun getAllCalendarRuleWeekly(): List<CalendarRuleWeekly> = weeklyRules

    fun getAllCalendarRuleDaily(): List<CalendarRuleDaily>? = dailyRules

    fun getAllCalendarRuleSpecificDay(): List<CalendarRuleSpecificDay> = specificRules

    fun setWeeklyRules(rules: List<CalendarRuleWeekly>) {
        weeklyRules = rules.toList()
    }

    fun setDailyRules(rules: List<CalendarRuleDaily>?) {
        dailyRules = rules?.toList()
    }

    fun setSpecificRules(rules: List<CalendarRuleSpecificDay>) {
        specificRules = rules.toList()
    }

    fun registerListener(listener: Listener) {
        listeners += listener
    }

    fun unregisterListener(listener: Listener) {
        listeners -= listener
    }

    /**
     * Each notify passes the rule oid through unchanged and walks a copy of the listener set, so a
     * callback may unregister itself.
     */
    fun notifyCalendarRuleCreatedListener(oid: String) = listeners.toList().forEach { it.onCalendarRuleCreated(oid) }

    fun notifyCalendarRuleUpdatedListener(oid: String) = listeners.toList().forEach { it.onCalendarRuleUpdated(oid) }

    fun notifyCalendarRuleDeletedListener(oid: String) = listeners.toList().forEach { it.onCalendarRuleDeleted(oid) }

    fun notifyCalendarRuleEventListener() = listeners.toList().forEach { it.onCalendarRulesChanged() }

    override fun initialize() {}

    /**
     * Once the listeners are dropped, each one must register again after the next initialize.
     */
    override fun clear() {
        weeklyRules = emptyList()
        dailyRules = emptyList()
        specificRules = emptyList()
        listeners.clear()
    }

    companion object {
        private val INSTANCE = CalendarRuleManager()

        @JvmStatic
        fun getInstance(): CalendarRuleManager = INSTANCE
    }
}
