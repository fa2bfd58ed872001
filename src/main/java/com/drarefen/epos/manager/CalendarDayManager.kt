/*
 * Keeps a shared, lock-guarded list of calendar days and a set of listeners, reached through one
 * eagerly built instance. Callers replace the list with setDayList and read copies with
 * getAllCalendarDay. Storing days sends no event, so callers fire the notify methods themselves.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.models.CalendarDay

/**
 * Holds the calendar days of the setup.
 */
class CalendarDayManager private constructor() : EPOSManager {

    /**
     * Every callback has an empty default body, so a listener overrides only the events it wants.
     */
    interface Listener {
        fun onCalendarDayCreated() {}
        fun onCalendarDayUpdated() {}
        fun onCalendarDayDeleted() {}
        fun onCalendarDaysChanged() {}
    }

    private val days = mutableListOf<CalendarDay>()
    private val listeners = mutableSetOf<Listener>()

    /**
     * A copy: changing it leaves the manager as it is until setDayList.
     */
    fun getAllCalendarDay(): MutableList<CalendarDay> = synchronized(days) { days.toMutableList() }

    fun setDayList(list: List<CalendarDay>) = synchronized(days) {
        days.clear()
        days.addAll(list)
    }

    fun registerListener(listener: Listener) {
        listeners += listener
    }

    fun unregisterListener(listener: Listener) {
        listeners -= listener
    }

    /**
     * Iterates a snapshot of the set, so a listener may unregister itself inside its callback.
     */
    fun notifyCalendarCreatedEvent() = listeners.toList().forEach { it.onCalendarDayCreated() }

    fun notifyCalendarUpdatedEvent() = listeners.toList().forEach { it.onCalendarDayUpdated() }

    fun notifyCalendarDeletedEvent() = listeners.toList().forEach { it.onCalendarDayDeleted() }

    fun notifyListeners() = listeners.toList().forEach { it.onCalendarDaysChanged() }

    override fun initialize() {}

    /**
     * Dropping the listeners as well means each one must register again after the next initialize.
     */
    override fun clear() {
        setDayList(emptyList())
        listeners.clear()
    }

    companion object {
        private val INSTANCE = CalendarDayManager()

        @JvmStatic
        fun getInstance(): CalendarDayManager = INSTANCE
    }
}
