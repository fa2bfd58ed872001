/*
 * Singleton object holding the action group list, which other code assigns whole, and a listener
 * set that callers notify by hand; storing groups sends no event.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.models.ActionGroup
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The action groups of the setup for the connection flow (eposConnect); ActionGroupManager keeps it
 * current.
 */
object EPActionGroupManager : EPOSManager {

    interface Listener {
        fun onActionGroupCreated(actionGroup: ActionGroup) {}
        fun onActionGroupUpdated(actionGroup: ActionGroup) {}
        fun onActionGroupDeleted(actionGroup: ActionGroup) {}
    }

    /**
     * A copy-on-write set keeps one entry per listener and lets a listener unregister while
     * notifications walk a snapshot.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()

    @Volatile
    var actionGroups: List<ActionGroup> = emptyList()

    fun registerListener(listener: Listener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyActionGroupCreated(actionGroup: ActionGroup) = listeners.forEach { it.onActionGroupCreated(actionGroup) }

    fun notifyActionGroupUpdated(actionGroup: ActionGroup) = listeners.forEach { it.onActionGroupUpdated(actionGroup) }

    fun notifyActionGroupDeleted(actionGroup: ActionGroup) = listeners.forEach { it.onActionGroupDeleted(actionGroup) }

    override fun initialize() {}

    /**
     * The listeners are dropped along with the list, so they must register again after the next
     * initialize.
     */
    override fun clear() {
        actionGroups = emptyList()
        listeners.clear()
    }
}
