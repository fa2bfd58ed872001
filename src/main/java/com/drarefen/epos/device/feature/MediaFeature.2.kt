package com.drarefen.epos.device.feature

import com.drarefen.epos.events.Event
import com.drarefen.epos.events.OGPEvent
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.MediaElement
import com.drarefen.epos.requests.EPRequest
import java.util.Timer
import java.util.TimerTask
import kotlin.time.Duration
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Sends the request, then waits for a "mediaElements" event. onError runs if no action id comes
 * back or if the timeout passes first.
 */
fun MediaFeature.applyGetMediaElements(
    timeout: Duration,
    actionLabel: String?,
    onSuccess: (List<MediaElement>) -> Unit,
    onError: () -> Unit
): String? {
    // The timer checks this flag. It is set only after onSuccess, so a successful result
    // suppresses the timeout's onError.
    var eventReceived = false

    val applyId  = this.applyGetMediaElements(actionLabel)

    // Without an id, no listener is registered and no timer is started.
    if (applyId == null) {
        onError()
        return null
    }

    val listener = object : EventListener {
        @Deprecated("Use new event", ReplaceWith("onEventReceived"))
        override fun onEventReceived(poll: EventPoll) {
            super.onEventReceived(poll)
        }

        override fun onFetchError(
            errorCode: EPRequest.Error?,
            code: Int,
            exceptionMessage: String?,
            epError: EPError?
        ) {
            super.onFetchError(errorCode, code, exceptionMessage, epError)
        }

        override fun onEventReceived(event: Event) {
            if (event is OGPEvent
                && event.type == "mediaElements"
                && event.value is JSONArray
            ) {
                try {
                    val value = event.value as JSONArray
                    val mediaElements = mutableListOf<MediaElement>()
                    for (i in 0 until value.length()) {
                        // A null entry becomes an empty JSONObject, so the list keeps one element
                        // per array index.
                        mediaElements.add(MediaElement(value.optJSONObject(i) ?: JSONObject()))
                    }
                    onSuccess(mediaElements)
                    eventReceived = true
                    PollManager.getInstance().unregisterEventListener(this)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    PollManager.getInstance().unregisterEventListener(this)
                }
            }
        }
    }

    PollManager.getInstance().registerEventListener(listener)
    // This is a one-shot timer that is never cancelled. It only checks the flag when it fires.
    Timer().schedule(object : TimerTask() {
        override fun run() {
            if (!eventReceived) {
                PollManager.getInstance().unregisterEventListener(listener)
                onError()
            }
        }
    }, timeout.inWholeMilliseconds)
    return applyId
}
