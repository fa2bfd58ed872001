package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.events.Event
import com.drarefen.epos.events.OGPEvent
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.MediaElement
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The feature is implemented only by Devices which have the possibility to play multimedia content.
 * This feature allows to get and to set the media element the [Device] is playing.
 */
interface MediaFeature : OGPFeature {

    /**
     * @return The current media element being played by the target, or null if the state is blank.
     *
     * @throws JSONException
     */
    @get:Throws(JSONException::class)
    val mediaElement: MediaElement?
        get() = "core:MediaElementState".stateValue(this as Device)
            .takeIf { it.isNotBlank() }
            ?.let { MediaElement(JSONObject(it)) }

    /**
     * Gets the list of media elements the target can play.
     *
     * @param actionLabel the [Action] label to create
     * @return the HREF of the created action (or null if the action was not created)
     */
    fun applyGetMediaElements(actionLabel: String?): String? =
        (this as Device).applyWithCommand(getCommandForGetMediaElements(), actionLabel)

    /**
     * Makes the target play the set media element, if it can.
     * @param id the id of the media element to play
     * @param actionLabel the [Action] label to create
     * @return the HREF of the created action (or null if the action was not created)
     */
    fun applySetMediaElement(id: String, actionLabel: String): String? =
        (this as Device).applyWithCommand(getCommandForSetMediaElement(id), actionLabel)

    companion object {
        const val FEATURE_NAME = "media"

        // The element list is not returned by this call; applyGetMediaElements only yields the
        // HREF of the created action.
        fun getCommandForGetMediaElements() = Command("getMediaElements")

        // The media element id goes as the single STRING parameter; mediaElement reads back the
        // result from core:MediaElementState.
        fun getCommandForSetMediaElement(id: String) =
            Command(
                "setMediaElement",
                CommandParameter(id, CommandParameter.Type.STRING),
            )
    }
}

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
    // suppresses the timeout's onError. It is written on the poll thread and read on the timer's.
    val eventReceived = AtomicBoolean(false)

    val applyId  = this.applyGetMediaElements(actionLabel)

    // Without an id, no listener is registered and no timer is started.
    if (applyId.isNullOrEmpty()) {
        onError()
        return null
    }

    val listener = object : EventListener {
        override fun onEventReceived(event: Event) {
            if (event is OGPEvent
                && event.type == "mediaElements"
                && event.value is JSONArray
            ) {
                try {
                    val value = event.value
                    val mediaElements = mutableListOf<MediaElement>()
                    for (i in 0 until value.length()) {
                        // A null entry becomes an empty JSONObject, so the list keeps one element
                        // per array index.
                        mediaElements.add(MediaElement(value.optJSONObject(i) ?: JSONObject()))
                    }
                    onSuccess(mediaElements)
                    eventReceived.set(true)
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
            if (!eventReceived.get()) {
                PollManager.getInstance().unregisterEventListener(listener)
                onError()
            }
        }
    }, timeout.inWholeMilliseconds)
    return applyId
}
