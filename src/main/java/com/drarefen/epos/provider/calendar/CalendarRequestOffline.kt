/*
 * Applies calendar-day and calendar-rule changes locally. Each single-item method passes its work
 * to scheduleTimerTask with 3000 and returns 0, whatever happens inside that task. Days are kept
 * only in CalendarDayManager. Rules are kept both in CalendarRuleManager's per-type lists and in
 * EPCalendarRuleManager's flat list, and each rule method updates both. The plural methods loop
 * over the single-item ones, so each item gets its own task.
 */
package com.drarefen.epos.provider.calendar

import com.drarefen.epos.extension.scheduleTimerTask
import com.drarefen.epos.manager.CalendarDayManager
import com.drarefen.epos.manager.CalendarRuleManager
import com.drarefen.epos.manager.EPCalendarRuleManager
import com.drarefen.epos.models.CalendarDay
import com.drarefen.epos.models.CalendarRule
import com.drarefen.epos.models.CalendarRuleDaily
import com.drarefen.epos.models.CalendarRuleWeekly
import com.drarefen.epos.utils.StringUtils

object CalendarRequestOffline : ICalendarRequest {

    override fun createCalendarDay(day: CalendarDay): Int {
        scheduleTimerTask(3000) {
            // The caller's own CalendarDay object receives the new OID.
            day.oid = StringUtils.createUID()
            CalendarDayManager.getInstance()
                .also { manager ->
                    val daysUpdated =
                        manager.getAllCalendarDay().apply { add(day) }
                    manager.setDayList(daysUpdated)
                    manager.notifyCalendarCreatedEvent()
                    manager.notifyListeners()
                }
        }
        return 0
    }

    override fun updateCalendarDay(day: CalendarDay): Int {
        scheduleTimerTask(3000) {
            CalendarDayManager.getInstance()
                .also { manager ->

                    val daysUpdated =
                        manager.getAllCalendarDay().filter { it.oid != day.oid }
                            .toMutableList().apply {
                                add(day)
                            }

                    manager.setDayList(daysUpdated)
                    manager.notifyCalendarUpdatedEvent()
                    manager.notifyListeners()
                }
        }
        return 0
    }

    override fun deleteCalendarDay(oid: String): Int {
        scheduleTimerTask(3000) {
            CalendarDayManager.getInstance()
                .also { manager ->

                    val daysUpdated =
                        manager.getAllCalendarDay().filter { it.oid != oid }

                    manager.setDayList(daysUpdated)
                    manager.notifyCalendarDeletedEvent()
                    manager.notifyListeners()
                }
        }
        return 0
    }

    override fun createRule(rule: CalendarRule): Int {
        scheduleTimerTask(3000) {

            rule.apply {
                // The caller's rule object receives the new OID, and the notifications below carry
                // it.
                oid = StringUtils.createUID()
            }

            // Only weekly and daily rules are stored in CalendarRuleManager here. Any other rule
            // is not stored there, but it is still notified and added to EPCalendarRuleManager.
            if (rule is CalendarRuleWeekly) {
                run {
                    val weeklyUpdated =
                        CalendarRuleManager.getInstance().getAllCalendarRuleWeekly().toMutableList()
                            .apply {
                                add(rule)
                            }

                    CalendarRuleManager.getInstance().setWeeklyRules(weeklyUpdated)
                }
            } else if (rule is CalendarRuleDaily) {
                run {
                    val dailyRulesUpdated =
                        CalendarRuleManager.getInstance().getAllCalendarRuleDaily()?.toMutableList()
                            ?.apply {
                                add(rule)
                            }

                    CalendarRuleManager.getInstance().setDailyRules(dailyRulesUpdated)
                }
            }
            CalendarRuleManager.getInstance()
                .also {
                    it.notifyCalendarRuleCreatedListener(rule.oid)
                    it.notifyCalendarRuleEventListener()
                }

            EPCalendarRuleManager.setRules(EPCalendarRuleManager.rules + rule)
            EPCalendarRuleManager.notifyCalendarRuleCreated(rule)
        }
        return 0
    }

    override fun updateRule(rule: CalendarRule): Int {
        scheduleTimerTask(3000) {

            if (rule is CalendarRuleWeekly) {
                run {
                    val weeklyUpdates = CalendarRuleManager.getInstance()
                        .getAllCalendarRuleWeekly().filter { it.oid != rule.oid }.toMutableList()
                        .apply {
                            add(rule)
                        }

                    CalendarRuleManager.getInstance().setWeeklyRules(weeklyUpdates)
                }
            } else if (rule is CalendarRuleDaily) {
                run {
                    val dailyUpdated =
                        CalendarRuleManager.getInstance().getAllCalendarRuleDaily()?.filter {
                            it.oid != rule.oid
                        }?.toMutableList()
                            ?.apply {
                                add(rule)
                            }

                    CalendarRuleManager.getInstance().setDailyRules(dailyUpdated)
                }
            }
            // This list is computed before the listeners run but set after them, so
            // CalendarRuleManager's listeners fire while EPCalendarRuleManager still holds the old
            // rules.
            val rulesUpdated =
                    EPCalendarRuleManager.rules.filter { it.oid != rule.oid }.toMutableList()
            CalendarRuleManager.getInstance()
                .also {
                    it.notifyCalendarRuleUpdatedListener(rule.oid)
                    it.notifyCalendarRuleEventListener()
                }

            EPCalendarRuleManager.setRules(rulesUpdated
                            .apply {
                                add(rule)
                            })
            EPCalendarRuleManager.notifyCalendarRuleUpdated(rule)
        }
        return 0
    }

    override fun deleteRule(oid: String): Int {
        scheduleTimerTask(3000) {

            CalendarRuleManager.getInstance().also { manager ->
                val weeklyUpdated = manager.getAllCalendarRuleWeekly().filter { it.oid != oid }
                val specUpdated =
                        manager.getAllCalendarRuleSpecificDay().filter { it.oid != oid }
                val dailyUpdated = manager.getAllCalendarRuleDaily()?.filter { it.oid != oid }

                manager.apply {
                    setWeeklyRules(weeklyUpdated)
                    setSpecificRules(specUpdated)
                    setDailyRules(dailyUpdated)
                    notifyCalendarRuleDeletedListener(oid)
                    notifyCalendarRuleEventListener()
                }
            }

            val index = EPCalendarRuleManager.rules.indexOfFirst { it.oid == oid }
            // A rule unknown to EPCalendarRuleManager ends the task here. CalendarRuleManager has
            // already been updated and notified by this point, and no EP delete event fires.
            if (index == -1) return@scheduleTimerTask

            val rule =
                EPCalendarRuleManager.rules.toMutableList().removeAt(index)

            EPCalendarRuleManager.setRules(EPCalendarRuleManager.rules.filter { it.oid != oid })
            EPCalendarRuleManager.notifyCalendarRuleDeleted(rule)
        }
        return 0
    }

    override fun createRules(ruleSet: List<CalendarRule>): Int {
        // Each createRule call schedules its own task, so the returned 0 says nothing about any of
        // them.
        ruleSet.forEach {
            this.createRule(it)
        }
        return 0
    }

    override fun updateRules(ruleSet: List<CalendarRule>): Int {
        // Updates are scheduled one task per rule, in list order.
        ruleSet.forEach {
            this.updateRule(it)
        }
        return 0
    }

    override fun deleteRules(oidList: List<String>): Int {
        // Each OID gets its own deleteRule task, including OIDs that match no rule.
        oidList.forEach {
            this.deleteRule(it)
        }
        return 0
    }
}
