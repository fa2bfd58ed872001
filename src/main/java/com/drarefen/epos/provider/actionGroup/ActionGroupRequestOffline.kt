/*
 * Applies action-group create, delete and update directly to local state. Each method passes its
 * work to scheduleTimerTask with 3000 and returns -1, so the result never reports the outcome of
 * that work. Inside the task the order is the same each time: rebuild ActionGroupManager's list
 * and its OID-keyed map, fire its specific listeners and then its general ones, then sync
 * EPActionGroupManager's list and fire its event.
 */
package com.drarefen.epos.provider.actionGroup

import com.drarefen.epos.extension.scheduleTimerTask
import com.drarefen.epos.manager.ActionGroupManager
import com.drarefen.epos.manager.EPActionGroupManager
import com.drarefen.epos.models.ActionGroup
import com.drarefen.epos.utils.StringUtils

object ActionGroupRequestOffline : IActionGroupRequest {

    override fun createActionGroup(actionGroup: ActionGroup): Int {
        scheduleTimerTask(3000) {
            // The new group is built from the argument with a fresh UID as its OID.
            val newActionGroup = ActionGroup.Builder(actionGroup).oid(StringUtils.createUID()).build()

            ActionGroupManager.getInstance().setActionGroupsByIdMap(run {
                val actionGroupsById = LinkedHashMap<String, ActionGroup>()
                // The map is rebuilt from the whole list. All groups with a null OID land on one
                // shared key, so only the last of them is kept in the map.
                ActionGroupManager.getInstance().actionGroups.forEach { actionGroupsById[it.actionGroupOID ?: ""] = it }
                actionGroupsById[newActionGroup.actionGroupOID ?: ""] = newActionGroup
                actionGroupsById
            })

            // add runs on whatever list the getter returns, and that same list is then assigned
            // back.
            ActionGroupManager.getInstance().actionGroups =
                    ActionGroupManager.getInstance().actionGroups
                            .apply { add(newActionGroup) }
            ActionGroupManager.getInstance().notifyListenersForCreation(newActionGroup.actionGroupOID ?: "")
            ActionGroupManager.getInstance().notifyListeners()

            EPActionGroupManager.actionGroups += newActionGroup
            EPActionGroupManager.notifyActionGroupCreated(newActionGroup)
        }
        return -1
    }

    override fun deleteActionGroup(oid: String): Int {
        scheduleTimerTask(3000) {
            val actionGroupsLocal = mutableListOf<ActionGroup>()

            // With an empty oid the lists are left untouched, yet the deletion listeners still
            // fire with that oid.
            if (oid.isNotEmpty()) {
                val actionGroupsById = LinkedHashMap<String, ActionGroup>()
                ActionGroupManager.getInstance().actionGroups
                        .filter { it.actionGroupOID != oid }
                        .forEach {
                            actionGroupsLocal.add(it)
                            actionGroupsById[it.actionGroupOID ?: ""] = it
                        }

                ActionGroupManager.getInstance().actionGroups = actionGroupsLocal
                ActionGroupManager.getInstance().setActionGroupsByIdMap(actionGroupsById)
            }
            ActionGroupManager.getInstance().notifyListenersForDeletion(oid)
            ActionGroupManager.getInstance().notifyListeners()

            // If EPActionGroupManager has no group with this OID, its list is left as it is and no
            // EP event fires, even though ActionGroupManager has already been notified.
            val deletedActionGroup = EPActionGroupManager.actionGroups.firstOrNull {
                it.actionGroupOID == oid
            } ?: return@scheduleTimerTask
            // A copy, so that a later in-place add to ActionGroupManager's list does not reach it.
            EPActionGroupManager.actionGroups = actionGroupsLocal.toList()
            EPActionGroupManager.notifyActionGroupDeleted(deletedActionGroup)
        }
        return -1
    }

    override fun updateActionGroup(actionGroup: ActionGroup): Int {
        scheduleTimerTask(3000) {
            val actionGroupsLocal = mutableListOf<ActionGroup>()
            val actionGroupsById = LinkedHashMap<String, ActionGroup>()
            ActionGroupManager.getInstance().actionGroups.forEach {
                // Replacement keeps each group's position: with [A, B, C] and an update for B, the
                // list becomes [A, B', C]. Two null OIDs count as a match here. If nothing
                // matches, the list is rebuilt unchanged, but listeners are still told of an
                // update.
                if (it.actionGroupOID == actionGroup.actionGroupOID) {
                    actionGroupsLocal.add(actionGroup)
                    actionGroupsById[actionGroup.actionGroupOID ?: ""] = actionGroup
                } else {
                    actionGroupsLocal.add(it)
                    actionGroupsById[it.actionGroupOID ?: ""] = it
                }
            }
            ActionGroupManager.getInstance().actionGroups = actionGroupsLocal
            ActionGroupManager.getInstance().setActionGroupsByIdMap(actionGroupsById)
            ActionGroupManager.getInstance().notifyListenersForUpdate(actionGroup.actionGroupOID
                    ?: "")
            ActionGroupManager.getInstance().notifyListeners()

            // A copy of the list that ActionGroupManager now holds.
            EPActionGroupManager.actionGroups = actionGroupsLocal.toList()
            EPActionGroupManager.notifyActionGroupUpdated(actionGroup)
        }
        return -1
    }
}
