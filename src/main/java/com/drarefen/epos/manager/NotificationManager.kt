/*
 * Calls the enduser/pushSubscriptions endpoint. A POST subscribes this phone with the FCM
 * provider, a GET lists the subscriptions for both provider names, and a DELETE removes one by id.
 * The names stored by setApplicationProvider feed the subscribe call and the listing that follows
 * it, so they must be set first. clear() resets them to empty.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.NotificationManagerListener
import com.drarefen.epos.models.PushSubscribedDevice
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * Subscribes this phone to the setup's push notifications, lists and deletes the subscriptions.
 */
class NotificationManager private constructor() : EPOSManager {

    /**
     * Both stay empty until setApplicationProvider runs. The subscribe body sends providerFcm.
     */
    private var provider = ""
    private var providerFcm = ""

    /**
     * Returns a new random id on each call and stores nothing.
     */
    fun getUniqueDeviceId(): String = UUID.randomUUID().toString()

    /**
     * The push provider of the app and its FCM variant, sent with each subscription.
     */
    fun setApplicationProvider(provider: String, providerFcm: String) {
        this.provider = provider
        this.providerFcm = providerFcm
    }

    /**
     * Subscribes the phone, then gives the listener the subscriptions of the provider.
     */
    fun subscribeFcmNotificationForBundleId(
        bundleId: String, udid: String, name: String, model: String, osVersion: String, token: String,
        listener: NotificationManagerListener
    ): Int = EPRequestBuilder.create().setMethod(EPRequest.Method.post).headerContentTypeJsonUtf8()
        .setUrl(*PATH)
        .setPostData(JSONObject().put("bundleId", bundleId).put("udid", udid).put("name", name).put("model", model)
            .put("osVersion", osVersion).put("token", token).put("provider", providerFcm))
        .send()
        .request(success = { getSubscribedDevicesForBundleId(provider, providerFcm, listener) },
            error = { _, error -> listener.onSubscribedDevicesError(error.errorCode.orEmpty()) })

    /**
     * Elements that are not objects are skipped. On error, the listener gets the server's error
     * code, or an empty string when there is none.
     */
    fun getSubscribedDevicesForBundleId(provider: String, providerFcm: String, listener: NotificationManagerListener): Int =
        EPRequestBuilder.create().setUrl(*PATH).addParameter("provider", provider).addParameter("fcmProvider", providerFcm).send()
            .request(success = { body ->
                val array = JSONArray(body)
                listener.onSubscribedDevicesEvent((0 until array.length())
                    .mapNotNullTo(ArrayList()) { array.optJSONObject(it)?.let(::PushSubscribedDevice) })
            }, error = { _, error -> listener.onSubscribedDevicesError(error.errorCode.orEmpty()) })

    /**
     * Only returns the request id; no success or error callback is attached.
     */
    fun deleteSubscribedDevice(deviceId: String): Int =
        EPRequestBuilder.create().setMethod(EPRequest.Method.delete).setUrl(*PATH, deviceId).send()

    override fun initialize() {}

    override fun clear() {
        provider = ""
        providerFcm = ""
    }

    companion object {
        /**
         * Spread into URL segments, so a delete goes to enduser/pushSubscriptions/<deviceId>.
         */
        private val PATH = arrayOf("enduser", "pushSubscriptions")
        private val instance = NotificationManager()

        @JvmStatic
        fun getInstance(): NotificationManager = instance
    }
}
