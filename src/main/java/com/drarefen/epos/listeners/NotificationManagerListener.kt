package com.drarefen.epos.listeners

import com.drarefen.epos.models.PushSubscribedDevice

/**
 * Hears the phones subscribed to the setup's push notifications.
 */
interface NotificationManagerListener : EPListener {

    fun onSubscribedDevicesEvent(pushSubscribedDevices: ArrayList<PushSubscribedDevice>)

    fun onSubscribedDevicesError(error: String)
}
