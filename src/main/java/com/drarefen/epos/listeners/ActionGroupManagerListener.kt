package com.drarefen.epos.listeners

/**
 * Hears the changes of the action groups that ActionGroupManager holds.
 */
interface ActionGroupManagerListener : EPListener {

    fun onActionGroupEvent()

    fun onActionGroupCreated(oid: String)

    fun onActionGroupUpdated(oid: String)

    fun onActionGroupDeleted(oid: String)
}
