/*
 * Holds the setup's action groups in a list and an id-indexed map, sends create, update, delete
 * and start requests, and tracks which groups are running. A start posts to exec (offline, it
 * applies the actions locally), records the returned execution id against the group and hands the
 * execution to ExecutionManager. setActionGroupStopExecuting later drops the group by execution
 * id. Action group events from PollManager trigger a full reload, and then the listeners here and
 * in EPActionGroupManager are told. Events arrive only between initialize and clear.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.request
import com.drarefen.epos.extension.scheduleTimerTask
import com.drarefen.epos.listeners.ActionGroupManagerListener
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.ActionGroup
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.provider.actionGroup.EPActionGroupRequest
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Holds the action groups (scenarios) of the setup, creates, updates, deletes and starts them, and
 * keeps them current from the action group events.
 */
class ActionGroupManager private constructor() : EPOSManager, EventListener {

    private val listeners = CopyOnWriteArraySet<ActionGroupManagerListener>()
    /**
     * Filled by loadActionGroups; setActionGroupsByIdMap alone can make it differ from
     * actionGroups, which is why getActionGroupById falls back to the list.
     */
    private var actionGroupsById = LinkedHashMap<String, ActionGroup>()

    /**
     * The execution id of each action group running now, by action group id.
     */
    private val executing = ConcurrentHashMap<String, String>()

    var actionGroups: MutableList<ActionGroup> = mutableListOf()

    /**
     * The action group runs waiting for their time, as `exec/schedule` gives them.
     */
    @Volatile
    var scheduledActionGroups: List<JSONObject> = emptyList()

    fun loadActionGroups(actionGroups: List<ActionGroup>) {
        this.actionGroups = actionGroups.toMutableList()
        // A group with a null id is keyed by "". With duplicate ids, the later group wins in the
        // map while both stay in the list.
        setActionGroupsByIdMap(actionGroups.associateByTo(LinkedHashMap()) { it.actionGroupOID.orEmpty() })
    }

    fun setActionGroupsByIdMap(actionGroupsById: LinkedHashMap<String, ActionGroup>) {
        this.actionGroupsById = actionGroupsById
    }

    /**
     * Map first, then a scan of the list. A null oid can match only in the list, on a group whose
     * id is null.
     */
    fun getActionGroupById(oid: String?): ActionGroup? =
        actionGroupsById[oid] ?: actionGroups.firstOrNull { it.actionGroupOID == oid }

    fun createActionGroup(actionGroup: ActionGroup): Int = EPActionGroupRequest.createActionGroup(actionGroup)

    fun updateActionGroup(actionGroup: ActionGroup): Int = EPActionGroupRequest.updateActionGroup(actionGroup)

    fun deleteActionGroup(oid: String): Int = EPActionGroupRequest.deleteActionGroup(oid)

    fun startActionGroup(oid: String): Int = startScheduleActionGroup(oid, 0)

    /**
     * Runs the action group, after delay seconds when delay is above 0. Its devices and the group are
     * marked as executing until the execution ends.
     */
    fun startScheduleActionGroup(oid: String, delay: Int): Int {
        if (EPOSAgent.isOffLine) {
            // Offline (demo), the group's actions are applied locally, as the offline providers apply the other writes.
            val group = getActionGroupById(oid)
            // A missing group applies an empty action list with a null label.
            val run = { ExecutionManager.getInstance().apply(group?.actions.orEmpty(), group?.actionGroupName, true, false); Unit }
            // Example: delay 5 runs the actions on the shared timer thread after 5000 ms; a delay
            // of 0 or less runs them now on the caller's thread.
            if (delay > 0) scheduleTimerTask(delay * 1000L, run) else run()
            // Offline starts return -1 and never mark the group as executing.
            return -1
        }
        // The group id is part of the exec path; delay is sent as a parameter only when it is
        // above 0.
        val builder = EPRequestBuilder.create().setMethod(EPRequest.Method.post).setUrl("exec", oid)
        if (delay > 0) builder.addParameter("delay", delay.toString())
        // On success, a body without execId leaves the group unmarked. Otherwise the id is
        // recorded before ExecutionManager starts tracking the execution, and the listeners are
        // told once.
        return builder.send().request(success = { body ->
            val execId = JSONObject(body).optString("execId")
            if (execId.isEmpty()) return@request
            executing[oid] = execId
            ExecutionManager.getInstance().startExecution(execId, getActionGroupById(oid)?.actions.orEmpty(), oid)
            notifyListeners()
        })
    }

    fun isActionGroupExecuting(oid: String): Boolean = executing.containsKey(oid)

    /**
     * The action group run by the execution is no longer executing.
     */
    fun setActionGroupStopExecuting(execId: String, time: Long) {
        // values.remove drops one entry holding this execution id; an unknown execId changes
        // nothing and notifies no one.
        if (executing.values.remove(execId)) notifyListeners()
    }

    fun registerListener(listener: ActionGroupManagerListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: ActionGroupManagerListener) {
        listeners.remove(listener)
    }

    fun notifyListenersForCreation(oid: String) = listeners.forEach { it.onActionGroupCreated(oid) }

    fun notifyListenersForUpdate(oid: String) = listeners.forEach { it.onActionGroupUpdated(oid) }

    fun notifyListenersForDeletion(oid: String) = listeners.forEach { it.onActionGroupDeleted(oid) }

    fun notifyListeners() = listeners.forEach { it.onActionGroupEvent() }

    override fun onEventReceived(event: Event) {}

    /**
     * A created, updated or deleted action group reloads the list, then tells the listeners.
     */
    override fun onEventReceived(eventPoll: EventPoll) {
        val oid = eventPoll.json.optString("actionGroupOID")
        // Only the three action group event names go on; any other name returns at once, without a
        // request.
        val notify: (String) -> Unit = when (eventPoll.eventName) {
            "ActionGroupCreatedEvent" -> ::notifyListenersForCreation
            "ActionGroupUpdatedEvent" -> ::notifyListenersForUpdate
            "ActionGroupDeletedEvent" -> ::notifyListenersForDeletion
            else -> return
        }
        // The whole list is fetched again rather than patched. The old group is read before the
        // reload, so a deleted group can still be handed to EPActionGroupManager.
        EPActionGroupRequest.actionGroups.request(success = { body ->
            val array = JSONArray(body)
            val old = getActionGroupById(oid)
            loadActionGroups((0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(::ActionGroup) })
            notify(oid)
            notifyListeners()
            EPActionGroupManager.actionGroups = actionGroups.toList()
            when (eventPoll.eventName) {
                "ActionGroupCreatedEvent" -> getActionGroupById(oid)?.let(EPActionGroupManager::notifyActionGroupCreated)
                "ActionGroupUpdatedEvent" -> getActionGroupById(oid)?.let(EPActionGroupManager::notifyActionGroupUpdated)
                else -> old?.let(EPActionGroupManager::notifyActionGroupDeleted)
            }
        })
    }

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    override fun clear() {
        // Everything is emptied, listeners included, so they must register again after a later
        // initialize.
        PollManager.getInstance().unregisterEventListener(this)
        actionGroups = mutableListOf()
        actionGroupsById = LinkedHashMap()
        scheduledActionGroups = emptyList()
        executing.clear()
        listeners.clear()
    }

    companion object {
        private val instance = ActionGroupManager()

        @JvmStatic
        fun getInstance(): ActionGroupManager = instance
    }
}
