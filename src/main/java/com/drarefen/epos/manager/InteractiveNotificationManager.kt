/*
 * Stores two lists filled by the init parser: the current interactive notifications and their
 * history. Each list is replaced whole, clear() empties both, and initialize() does nothing.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.models.InteractiveNotification

/**
 * Holds the interactive notifications of the setup, waiting ones and answered ones.
 */
class InteractiveNotificationManager private constructor() : EPOSManager {

    @Volatile
    var notifications: List<InteractiveNotification> = emptyList()

    @Volatile
    var history: List<InteractiveNotification> = emptyList()

    override fun initialize() {}

    override fun clear() {
        notifications = emptyList()
        history = emptyList()
    }

    companion object {
        private val instance = InteractiveNotificationManager()

        @JvmStatic
        fun getInstance(): InteractiveNotificationManager = instance
    }
}
