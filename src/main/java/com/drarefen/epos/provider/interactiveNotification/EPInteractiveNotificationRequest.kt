package com.drarefen.epos.provider.interactiveNotification

import com.drarefen.epos.requests.EPRequestBuilder

/**
 * The interactive notification requests; each returns the request id.
 */
object EPInteractiveNotificationRequest {

    val interactiveNotifications: Int
        get() = EPRequestBuilder.create().setUrl("interactiveNotifications").send()

    val interactiveNotificationHistory: Int
        get() = EPRequestBuilder.create().setUrl("interactiveNotifications", "history").send()
}
