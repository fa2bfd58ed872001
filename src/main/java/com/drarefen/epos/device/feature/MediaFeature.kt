package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.MediaElement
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
    fun applyGetMediaElements(actionLabel: String): String? =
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
