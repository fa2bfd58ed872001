/*
 * Keeps the condition groups of the setup and refetches the whole list whenever a polled event
 * about them arrives. initialize() subscribes to PollManager, and clear() unsubscribes before
 * emptying the list, so events arriving after clear start no refetch. Create, update and delete
 * only forward to EPConditionGroupRequest and return its result. The held list changes only when a
 * later event triggers a refetch.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.ConditionGroup
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.provider.conditionGroup.EPConditionGroupRequest
import org.json.JSONArray

/**
 * Holds the condition groups of the setup and keeps them current from their events.
 */
class ConditionGroupManager private constructor() : EPOSManager, EventListener {

    @Volatile
    var conditions: List<ConditionGroup> = emptyList()

    fun getConditionGroupById(oid: String?): ConditionGroup? = conditions.firstOrNull { it.oid == oid }

    fun createConditionGroup(group: ConditionGroup): Int = EPConditionGroupRequest.createConditionGroup(group)

    fun updateConditionGroup(group: ConditionGroup): Int = EPConditionGroupRequest.updateConditionGroup(group)

    fun deleteConditionGroup(oid: String): Int = EPConditionGroupRequest.deleteConditionGroup(oid)

    override fun onEventReceived(event: Event) {}

    override fun onEventReceived(eventPoll: EventPoll) {
        // Any event whose name starts with ConditionGroup triggers a refetch; conditions is
        // assigned only on success, so a failed request leaves the old list.
        if (!eventPoll.eventName.startsWith("ConditionGroup")) return
        EPConditionGroupRequest.conditionGroups.request(success = { conditions = parse(it) })
    }

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        conditions = emptyList()
    }

    companion object {
        private val instance = ConditionGroupManager()

        @JvmStatic
        fun getInstance(): ConditionGroupManager = instance

        /**
         * Entries that are not JSON objects are skipped, while a body that is not a JSON array
         * makes the JSONArray constructor throw.
         */
        internal fun parse(body: String): List<ConditionGroup> = JSONArray(body).let { array ->
            (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(::ConditionGroup) }
        }
    }
}
