/*
 * Keeps the trigger list current from the poll: any raw event whose name begins with SetupTrigger
 * makes it fetch the whole list again, replace triggers and tell its listeners. Create, update and
 * delete only pass to EPSetupTriggersRequest and return its Int, so the cached list changes only
 * when the matching event arrives. initialize registers with PollManager; clear unregisters,
 * empties the list and drops the listeners.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.SetupTrigger
import com.drarefen.epos.provider.setupTriggers.EPSetupTriggersRequest
import org.json.JSONArray
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Holds the setup triggers (if-then rules), creates, updates and deletes them, and keeps them
 * current from their events.
 */
class SetupTriggerManager private constructor() : EPOSManager, EventListener {

    interface Listener {
        fun onSetupTriggersChanged()
    }

    private val listeners = CopyOnWriteArraySet<Listener>()

    /**
     * Replaced whole on each refresh, so readers on other threads see the old list or the new one.
     */
    @Volatile
    var triggers: List<SetupTrigger> = emptyList()

    fun getTriggerById(oid: String?): SetupTrigger? = triggers.firstOrNull { it.oid == oid }

    fun createSetupTrigger(trigger: SetupTrigger): Int = EPSetupTriggersRequest.createTrigger(trigger)

    fun updateSetupTrigger(trigger: SetupTrigger): Int = EPSetupTriggersRequest.updateTrigger(trigger)

    fun deleteSetupTrigger(oid: String): Int = EPSetupTriggersRequest.deleteTrigger(oid)

    fun registerListener(listener: Listener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Typed events are ignored; the raw event name is enough to decide on a refresh.
     */
    override fun onEventReceived(event: Event) {}

    override fun onEventReceived(eventPoll: EventPoll) {
        if (!eventPoll.eventName.startsWith("SetupTrigger")) return
        EPSetupTriggersRequest.setupTriggers.request(success = { body ->
            triggers = parse(body)
            listeners.forEach { it.onSetupTriggersChanged() }
        })
    }

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        triggers = emptyList()
        listeners.clear()
    }

    companion object {
        private val instance = SetupTriggerManager()

        @JvmStatic
        fun getInstance(): SetupTriggerManager = instance

        /**
         * Entries that are not objects are dropped; a body that is not an array throws
         * JSONException.
         */
        internal fun parse(body: String): List<SetupTrigger> = JSONArray(body).let { array ->
            (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(::SetupTrigger) }
        }
    }
}
