/*
 * Keeps an in-memory cache of calendar rules in step with the server and turns asynchronous server
 * requests into callbacks. After initialize subscribes it to PollManager, each incoming
 * CalendarRuleEvent either fetches the named rule and stores it (create and update) or removes it
 * from the cache (delete), and every such change is passed on to the registered Listeners. The
 * write methods send a request and then register a one-shot Listener, so their success callbacks
 * wait for the matching event rather than the HTTP answer. Changes to the cache are made while
 * holding lock.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.events.CalendarRuleEvent
import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.asStringList
import com.drarefen.epos.extension.request
import com.drarefen.epos.extension.device.toSafeJSONObject
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.CalendarRule
import com.drarefen.epos.models.CalendarRuleAnnually
import com.drarefen.epos.models.CalendarRuleDaily
import com.drarefen.epos.models.CalendarRuleMonthly
import com.drarefen.epos.models.CalendarRuleSpecificDay
import com.drarefen.epos.models.CalendarRuleWeekly
import com.drarefen.epos.models.EPError
import com.drarefen.epos.parsers.JSONCalendarRuleParser
import com.drarefen.epos.provider.calendar.EPCalendarRequest
import java.io.ByteArrayInputStream
import org.json.JSONObject

object EPCalendarRuleManager : EPOSManager, EventListener {
    /**
     * The getter builds a new parser on every access, so two reads of parser give two separate
     * instances.
     */
    private val parser
        get() = JSONCalendarRuleParser()

    /**
     * Error code given in EPError when a response cannot be turned into rules.
     */
    const val ERROR_PARSING = "PARSING_ERROR"
    const val ERROR_RULE_TYPE_UNSUPPORTED = "UNSUPPORTED_RULE_TYPE"

    private val listeners = mutableSetOf<Listener>()
    private val lock = Any()
    private val _rules = mutableListOf<CalendarRule>()
    /**
     * Returns the backing list itself under a read-only type, so a caller holding it sees later
     * replacements of the cache.
     */
    val rules: List<CalendarRule>
        get() = _rules
    /**
     * This and the following typed views filter rules again on every read and return a new list
     * each time.
     */
    val calendarRuleSpecificDay: List<CalendarRuleSpecificDay>
        get() = rules.filterIsInstance<CalendarRuleSpecificDay>()
    val calendarRuleDaily: List<CalendarRuleDaily>
        get() = rules.filterIsInstance<CalendarRuleDaily>()
    val calendarRuleWeekly: List<CalendarRuleWeekly>
        get() = rules.filterIsInstance<CalendarRuleWeekly>()
    val calendarRuleMonthly: List<CalendarRuleMonthly>
        get() = rules.filterIsInstance<CalendarRuleMonthly>()
    val calendarRuleAnnually: List<CalendarRuleAnnually>
        get() = rules.filterIsInstance<CalendarRuleAnnually>()

    /**
     * Without this subscription onEventReceived gets no events, so the cache is not updated and
     * the write methods never report success.
     */
    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    /**
     * Only unsubscribes; the cached rules and registered listeners stay as they are.
     */
    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
    }

    fun registerListener(listener: Listener) {
        this.listeners += listener
    }

    fun unregisterListener(listener: Listener) {
        this.listeners -= listener
    }

    /**
     * Linear search by oid; gives null when no cached rule matches, for example before any rules
     * have been loaded.
     */
    fun getCalendarRuleByOID(oid: String): CalendarRule? {
        return rules.find { it.oid == oid }
    }

    fun requestCalendarRule(oid: String, onSuccess: (CalendarRule) -> Unit = {}, onError: (EPError) -> Unit = {}) {
        EPCalendarRequest.getCalendarRule(oid).request(
            { json ->
                runCatching {
                    // A null result from createFromJson is turned into an exception so that it
                    // reaches onError like malformed JSON; the original exception message is not
                    // passed on.
                    CalendarRule.createFromJson(JSONObject(json)) ?: throw NullPointerException(ERROR_PARSING)
                }.run {
                    // A Result holds either a value or an exception, so only one of these two
                    // lines calls back.
                    getOrNull()?.let(onSuccess)
                    exceptionOrNull()?.let { onError(EPError(ERROR_PARSING, "")) }
                }
            },
            { _, error ->
                onError(error)
            }
        )
    }

    fun requestCalendarRules(onSuccess: (List<CalendarRule>) -> Unit = {}, onError: (EPError) -> Unit = {}) {
        EPCalendarRequest.getCalendarRules().request(
            { json ->
                runCatching {
                    // The same parser instance must be used for parsing and reading the results
                    val parser = this.parser
                    // A false return from parse is turned into a failure so it ends in onError.
                    parser.parse(ByteArrayInputStream(json.toByteArray(Charsets.UTF_8))) || throw Error(ERROR_PARSING)
                    // The new cache is built from the daily, specific-day and weekly results only.
                    parser.getParsedCalendarDailyRule() + parser.getParsedCalendarSpecificDayRule() + parser.getParsedCalendarWeeklyRule()
                }.run {
                    // onSuccess runs while the lock is held, after the rules have replaced the
                    // cache.
                    getOrNull()?.also { it ->
                        synchronized(lock) {
                            // Clearing and refilling under lock keeps the other locked writers
                            // from working on a half-filled list.
                            _rules.clear()
                            _rules.addAll(it)
                            onSuccess(it)
                        }
                    }
                    // Any failure in parsing, including a thrown Error, is reported as
                    // ERROR_PARSING.
                    exceptionOrNull()?.let { onError(EPError(ERROR_PARSING, "")) }
                }
            },
            { _, error ->
                onError(error)
            }
        )
    }

    /**
     * The HTTP answer only gives the new oid; onSuccess runs after the creation event for that oid
     * has led to a fetch of the full rule. Nothing removes the listener or calls onError if that
     * event never arrives.
     */
    fun createCalendarRule(rule: CalendarRule, onSuccess: (CalendarRule) -> Unit = {}, onError: (EPError) -> Unit = {}) {
        EPCalendarRequest.createRule(rule).request(
            { json ->
                // Success is reported once the creation event of the oid that the answer gives arrives
                val oid = json.toSafeJSONObject(JSONObject()).optString("id")
                // The listener is added only once the answer is in, so a creation event handled
                // before this point is not seen by it.
                registerListener(object : Listener {
                    override fun onCalendarRuleCreated(rule: CalendarRule) {
                        if (oid == rule.oid) {
                            onSuccess(rule)
                            unregisterListener(this)
                        }
                    }
                })
            },
            { _, error ->
                onError(error)
            }
        )
    }

    /**
     * Matches on the oid of the rule that was sent, but onSuccess receives the version fetched
     * after the update event.
     */
    fun updateCalendarRule(rule: CalendarRule, onSuccess: (CalendarRule) -> Unit = {}, onError: (EPError) -> Unit = {}) {
        EPCalendarRequest.updateRule(rule).request(
            {
                registerListener(object : Listener {
                    override fun onCalendarRuleUpdated(updated: CalendarRule) {
                        if (rule.oid == updated.oid) {
                            onSuccess(updated)
                            unregisterListener(this)
                        }
                    }
                })
            },
            { _, error ->
                onError(error)
            }
        )
    }

    /**
     * Completes on either a delete or an update event for the oid, passing the rule carried by
     * that event.
     */
    fun deleteCalendarRule(oid: String, onSuccess: (CalendarRule) -> Unit = {}, onError: (EPError) -> Unit = {}) {
        EPCalendarRequest.deleteRule(oid).request(
            {
                registerListener(object : Listener {
                    override fun onCalendarRuleDeleted(rule: CalendarRule) {
                        if (oid == rule.oid) {
                            onSuccess(rule)
                            unregisterListener(this)
                        }
                    }

                    override fun onCalendarRuleUpdated(rule: CalendarRule) {
                        if (oid == rule.oid) {
                            onSuccess(rule)
                            unregisterListener(this)
                        }
                    }
                })
            },
            { _, error ->
                onError(error)
            }
        )
    }

    fun createCalendarRules(rules: List<CalendarRule>, onSuccess: (List<CalendarRule>) -> Unit = {}, onError: (EPError) -> Unit = {}) {
        EPCalendarRequest.createRules(rules).request(
            { json ->
                val oids = json.toSafeJSONObject(JSONObject()).optJSONArray("calendarRulesOIDs")?.asStringList().orEmpty()
                val createdRules = mutableListOf<CalendarRule>()
                registerListener(object : Listener {
                    override fun onCalendarRuleCreated(rule: CalendarRule) {
                        // Completion compares against the number of rules sent, and the check runs
                        // on every creation event. Example: three rules sent, OIDs a, b, c; events
                        // for a and b leave two collected, and c makes three, which equals three.
                        // An empty rules list completes on the first creation event of any rule.
                        if (oids.contains(rule.oid)) createdRules += rule
                        if (rules.size == createdRules.size) {
                            onSuccess(createdRules)
                            unregisterListener(this)
                        }
                    }
                })
            },
            { _, error ->
                onError(error)
            }
        )
    }

    fun updateCalendarRules(rules: List<CalendarRule>, onSuccess: (List<CalendarRule>) -> Unit = {}, onError: (EPError) -> Unit = {}) {
        EPCalendarRequest.updateRules(rules).request(
            {
                // Keeps the first fetched version of each rule of the request.
                val updatedRules = mutableListOf<CalendarRule>()
                registerListener(object : Listener {
                    override fun onCalendarRuleUpdated(rule: CalendarRule) {
                        // Each rule of the request is counted once, so a repeated update of one rule
                        // does not complete the request.
                        if (rules.any { it.oid == rule.oid } && updatedRules.none { it.oid == rule.oid }) updatedRules += rule
                        // Example: rules x and y sent; update events x, x, y collect x then y, so
                        // the request completes on the third event.
                        if (rules.size == updatedRules.size) {
                            onSuccess(updatedRules)
                            unregisterListener(this)
                        }
                    }
                })
            },
            { _, error ->
                onError(error)
            }
        )
    }

    /**
     * Replaces the cache without notifying any listener.
     */
    fun setRules(rules: List<CalendarRule>) {
        synchronized(lock) {
            _rules.clear()
            _rules.addAll(rules)
        }
    }

    override fun onEventReceived(event: Event) {
        if (event !is CalendarRuleEvent) return
        when (event) {
            is CalendarRuleEvent.Created -> onCalendarRuleCreatedEvent(event)
            is CalendarRuleEvent.Updated -> onCalendarRuleUpdatedEvent(event)
            is CalendarRuleEvent.Deleted -> onCalendarRuleDeletedEvent(event)
        }
    }

    /**
     * Keyed by oid: a rule already cached is replaced at its position, otherwise appended, so a
     * creation event for a cached rule does not add a duplicate.
     */
    private fun addOrUpdateCalendarRule(rule: CalendarRule) {
        synchronized(lock) {
            val index = _rules.indexOfFirst { it.oid == rule.oid }
            if (index != -1) {
                _rules[index] = rule
            } else {
                _rules.add(rule)
            }
        }
    }

    /**
     * The event only names the rule, so the full rule is fetched first; a failed fetch is dropped
     * because onError keeps its empty default.
     */
    private fun onCalendarRuleCreatedEvent(event: CalendarRuleEvent.Created) {
        requestCalendarRule(
            event.calendarRuleOID,
            { rule ->
                addOrUpdateCalendarRule(rule)
                // Listeners are notified after the cache holds the rule, so getCalendarRuleByOID
                // already finds it inside the callback.
                notifyCalendarRuleCreated(rule)
            }
        )
    }

    private fun onCalendarRuleUpdatedEvent(event: CalendarRuleEvent.Updated) {
        requestCalendarRule(
            event.calendarRuleOID,
            { rule ->
                addOrUpdateCalendarRule(rule)
                notifyCalendarRuleUpdated(rule)
            }
        )
    }

    /**
     * Needs no fetch; an oid that is not cached is ignored and no listener hears of it.
     */
    private fun onCalendarRuleDeletedEvent(event: CalendarRuleEvent.Deleted) {
        synchronized(lock) {
            val index = _rules.indexOfFirst { it.oid == event.calendarRuleOID }
            if (index != -1) {
                val rule = _rules.removeAt(index)
                // Listeners are called while lock is held; the lock is reentrant, so a callback on
                // this thread can still call setRules or other locked methods.
                notifyCalendarRuleDeleted(rule)
            }
        }
    }

    internal fun notifyCalendarRuleCreated(rule: CalendarRule) {
        // Iterates over a copy because the one-shot listeners unregister themselves during the
        // callback, which would otherwise modify the set while it is being iterated.
        listeners.toList().forEach {
            it.onCalendarRuleCreated(rule)
        }
    }

    internal fun notifyCalendarRuleUpdated(rule: CalendarRule) {
        listeners.toList().forEach {
            it.onCalendarRuleUpdated(rule)
        }
    }

    internal fun notifyCalendarRuleDeleted(rule: CalendarRule) {
        listeners.toList().forEach {
            it.onCalendarRuleDeleted(rule)
        }
    }

    /**
     * Every method has an empty default, so an implementation overrides only the events it needs.
     */
    interface Listener {
        fun onCalendarRuleCreated(rule: CalendarRule) {}
        fun onCalendarRuleUpdated(rule: CalendarRule) {}
        fun onCalendarRuleDeleted(rule: CalendarRule) {}
    }
}
