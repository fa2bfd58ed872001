package com.drarefen.epos.manager

/**
 * Started and cleared with the other managers; subscriptions go through NotificationManager. It keeps no state, so initialize() and clear() do nothing.
 */
class PushNotificationManager private constructor() : EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = PushNotificationManager()

        @JvmStatic
        fun getInstance(): PushNotificationManager = instance
    }
}
