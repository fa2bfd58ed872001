/*
 * Holds an in-memory list of execution and device histories, fills it from history requests, and
 * reports additions, replacements and wipes to registered listeners. Polled events drive it: when
 * an execution reaches FAILED, COMPLETED or QUEUED_GATEWAY_SIDE its history is fetched, and a
 * history-deleted event empties the list. Each stored execution history also clears executing
 * flags on its action group and on devices with no remaining execution, records command failures,
 * and asks ActionGroupManager and DeviceManager to notify. mLock guards the list, and listener
 * callbacks fired from addExecution run while it is held.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.enums.EPExecutionState
import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.EPDeviceHistory
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EPExecutionHistory
import com.drarefen.epos.models.EPHistory
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.provider.history.EPHistoryRequest
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.Collections
import java.util.Date

class EPHistoryManager private constructor() : EPOSManager, EventListener {
    /**
     * Exposes the backing list itself, so callers see later additions and clears.
     */
    val histories: List<EPHistory>
        get() = _histories
    /**
     * filterIsInstance builds a new list on each access.
     */
    val executionHistories: List<EPExecutionHistory>
        get() = _histories.filterIsInstance<EPExecutionHistory>()
    val deviceHistories: List<EPDeviceHistory>
        get() = _histories.filterIsInstance<EPDeviceHistory>()

    interface EPHistoryListener {
        fun onHistoryCreated(history: EPHistory)
        fun onHistoryUpdated(history: EPHistory)
        fun onHistoriesDeleted()
    }

    private val mLock = Any()

    /**
     * The explicit synchronized blocks lock the same monitor the synchronized set uses internally,
     * so iteration in the notify methods cannot overlap an add or remove.
     */
    private val _historyListeners = Collections.synchronizedSet(mutableSetOf<EPHistoryListener>())
    private val _histories = mutableListOf<EPHistory>()

    override fun initialize() = PollManager.getInstance().registerEventListener(this)

    override fun clear() {
        synchronized(mLock) {
            _historyListeners.clear()
            _histories.clear()
        }
        PollManager.getInstance().unregisterEventListener(this)
    }

    /**
     * Register the listener
     * @see EPHistoryListener
     *
     * @param listener The listener to register
     */
    fun registerListener(listener: EPHistoryListener) {
        synchronized(_historyListeners) { _historyListeners.add(listener) }
    }

    /**
     * Unregister the listener
     * @see EPHistoryListener
     *
     * @param listener The listener to unregister
     */
    fun unregisterListener(listener: EPHistoryListener) {
        synchronized(_historyListeners) { _historyListeners.remove(listener) }
    }

    internal fun notifyHistoryCreated(history: EPHistory) {
        synchronized(_historyListeners) {
            _historyListeners.forEach {
                it.onHistoryCreated(history)
            }
        }
    }

    internal fun notifyHistoryUpdated(history: EPHistory) {
        synchronized(_historyListeners) {
            _historyListeners.forEach {
                it.onHistoryUpdated(history)
            }
        }
    }

    internal fun notifyHistoriesDeleted() {
        synchronized(_historyListeners) {
            _historyListeners.forEach {
                it.onHistoriesDeleted()
            }
        }
    }

    /**
     * Groups histories by calendar day in the default time zone, keying each day at 01:00; events
     * at 02:10 and 18:45 on the same day share one key. Keys keep the order in which days first
     * appear in the list.
     */
    val historyByDay: Map<Date, List<EPHistory>>
        get() {
            val historyMap = linkedMapOf<Date, MutableList<EPHistory>>()

            synchronized(mLock) {
                for (history in histories) {
                    val cal = Calendar.getInstance().apply {
                        timeInMillis = history.eventTime
                        set(Calendar.HOUR_OF_DAY, 1)
                        set(Calendar.MINUTE, 0)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    val date = Date(cal.timeInMillis)

                    // The first history of a day creates that day's list.
                    historyMap.getOrPut(date) { mutableListOf() } += history
                }
            }

            return historyMap
        }

    /**
     * Fetch a history for a given event id
     *
     * @param eventId
     * @param onSuccess
     * @param onError
     * @return the transaction id
     */
    fun requestDeviceEventHistory(
        eventId: String,
        onSuccess: (EPDeviceHistory) -> Unit = {},
        onError: (EPError) -> Unit = {}
    ): Int {
        // Returns the transaction id of the request. A success body without "deviceEvent" reports
        // OBJECT_NOT_PRESENT and stores nothing.
        return EPHistoryRequest.getDeviceHistory(eventId).request(success = {
            val json = JSONObject(it)
            if (json.has("deviceEvent")) {
                val deviceEvent = json.getJSONObject("deviceEvent")
                val deviceHistory = EPDeviceHistory(deviceEvent)

                // Adds the history or replaces the one with the same id, notifying listeners
                // either way.
                addExecution(deviceHistory)

                onSuccess(deviceHistory)
            } else {
                onError(OBJECT_NOT_PRESENT)
            }
        }, error = { _, epError ->
            onError(epError)
        })
    }

    /**
     * Fetch a history for a given execution id
     *
     * @param execId
     * @param onSuccess
     * @param onError
     * @return the transaction id
     */
    fun requestExecutionHistory(
        execId: String,
        onSuccess: (EPExecutionHistory) -> Unit,
        onError: (EPError) -> Unit = {}
    ): Int {
        return EPHistoryRequest.getHistoryExecution(execId).request(success = {
            val json = JSONObject(it)
            if (json.has("execution")) {
                val execution = json.getJSONObject("execution")
                val epHistory = EPExecutionHistory(execution)

                addExecution(epHistory)

                onSuccess(epHistory)
            } else {
                // The execution is not stored when the key is missing.
                onError(OBJECT_NOT_PRESENT)
            }
        }, error = { _, epError ->
            onError(epError)
        })
    }

    /**
     * Fetch the execution histories
     *
     * @param onSuccess
     * @param onError
     * @return the transaction id
     */
    fun requestExecutionHistories(
        onSuccess: (List<EPExecutionHistory>) -> Unit,
        onError: (EPError) -> Unit
    ): Int {
        // Expects a JSON array; if EPExecutionHistory had no JSONObject constructor, every entry
        // would be skipped and onSuccess would get an empty list.
        return EPHistoryRequest.getExecutionsHistory().request(success = {
            val jsonArray = JSONArray(it)
            val historyList = mutableListOf<EPExecutionHistory>()

            for (i in 0 until jsonArray.length()) {
                val constructor = try {
                    EPExecutionHistory::class.java.getConstructor(JSONObject::class.java)
                } catch (e: NoSuchMethodException) { null }
                val epExecutionHistory = constructor?.newInstance(jsonArray.optJSONObject(i))
                epExecutionHistory?.let { historyList.add(it) }
            }

            historyList.forEach {
                // Stored one at a time, so listeners get one created or updated call per entry.
                addExecution(it)
            }

            onSuccess(historyList)
        }, error = { _, epError ->
            onError(epError)
        })
    }

    /**
     * Event names other than these two are ignored.
     */
    override fun onEventReceived(eventPoll: EventPoll) {
        when (eventPoll.eventName) {
            "ExecutionStateChangedEvent" -> onExecutionStateChanged(eventPoll)
            "HistoryDeletedEvent" -> onHistoryDeleted(eventPoll)
        }
    }

    //Add a history, or replace the one with the same id
    private fun addExecution(history: EPHistory) = synchronized(mLock) {
        // Looked up before processing; -1 means the id is new.
        val index = _histories.indexOfFirst { it.id == history.id }

        if (history is EPExecutionHistory) {
            // Runs for replacements too, so fetching the same execution again repeats the device
            // and action-group updates.
            processExecutionHistory(history)
        }

        if (index != -1) {
            _histories[index] = history
            notifyHistoryUpdated(history)
        } else {
            _histories.add(history)
            notifyHistoryCreated(history)
        }
    }

    private fun processExecutionHistory(history: EPExecutionHistory) {
        val refreshDevices = mutableListOf<String>()

        for (command in history.commands) {
            ActionGroupManager.getInstance().setActionGroupStopExecuting(history.id, history.eventTime)

            // A device is marked idle only when EPExecutionManager reports no remaining execution
            // for its URL, so a device still used by another execution stays executing.
            if (EPExecutionManager.instance.getExecutionForDeviceUrl(command.deviceUrl).isEmpty()) {
                DeviceManager.getInstance().setDevicesExecuting(command.deviceUrl, false, history.eventTime, history.id, null)
                refreshDevices += command.deviceUrl
            }

            // Any failure type other than NO_FAILURE is recorded with the history's event time.
            if (command.failureType != "NO_FAILURE") {
                DeviceManager.getInstance().getDeviceByUrl(command.deviceUrl)?.setFailure(command.failureType, history.eventTime)
            }
        }

        // Both notifications are sent even when the history has no commands, in which case the
        // device list is empty.
        ActionGroupManager.getInstance().notifyListeners()
        // distinct keeps a device hit by several commands from being reported twice.
        DeviceManager.getInstance().notifyDeviceEvent(refreshDevices.distinct())
    }

    private fun removeExecutionAndGetHistory(execId: String) {
        // The no-op success callback means all effects come from addExecution, and errors are
        // dropped by the default onError.
        requestExecutionHistory(execId, {})
    }

    private fun processDeviceHistory(history: List<EPDeviceHistory>) {
    }

    private fun onExecutionStateChanged(event: EventPoll) {
        // Other states leave histories unchanged.
        when (event.eventNewState) {
            EPExecutionState.FAILED,
            EPExecutionState.COMPLETED,
            EPExecutionState.QUEUED_GATEWAY_SIDE -> {
                removeExecutionAndGetHistory(event.execId)
            }
            else -> Unit
        }
    }

    /**
     * Every stored history is cleared whatever the event contains, then listeners are told once
     * while mLock is held.
     */
    private fun onHistoryDeleted(event: EventPoll) = synchronized(mLock) {
        _histories.clear()
        notifyHistoriesDeleted()
    }

    /**
     * This overload does nothing; the manager reacts only through the EventPoll overload.
     */
    override fun onEventReceived(event: Event) {}

    companion object {
        @JvmStatic
        val instance: EPHistoryManager by lazy {
            EPHistoryManager()
        }

        /**
         * One shared error value reused for every response that lacks the expected key.
         */
        private val OBJECT_NOT_PRESENT = EPError("OBJECT_NOT_PRESENT", "Object not present inside JSON")
    }
}
