/*
 * Reads a device's playback timeline and sends seek commands. The getters parse state values. The
 * apply methods build a Command with one INTEGER parameter through the companion builders and pass
 * it with the label to Device.applyWithCommand, casting this to Device.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeInt
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter

interface TimelineFeature : OGPFeature {

    /**
     * Gives null rather than zero when the state text is not a whole number, for example "90.5",
     * so callers can tell an unknown duration from a real one.
     */
    val timelineDuration: Int?
        get() = "core:TimelineDurationState".stateValue(this as Device).toIntOrNull()

    /**
     * Unlike the duration, this passes 0 as the fallback to toSafeInt, so a position that cannot
     * be read looks like the start.
     */
    val timelinePosition: Int
        get() = "core:TimelinePositionState".stateValue(this as Device).toSafeInt(0)

    fun applyFastBackward(offset: Int, actionLabel: String?) =
        (this as Device).applyWithCommand(getCommandForFastBackward(offset), actionLabel)

    fun applyFastForward(offset: Int, actionLabel: String?) =
        (this as Device).applyWithCommand(getCommandForFastForward(offset), actionLabel)

    fun applySetTimelinePosition(timelinePosition: Int, actionLabel: String?) =
        (this as Device).applyWithCommand(getCommandForSetTimelinePosition(timelinePosition), actionLabel)

    companion object {
        const val FEATURE_NAME = "timelineControl"

        fun getCommandForSetTimelinePosition(timelinePosition: Int) =
            Command(
                "setTimelinePosition",
                CommandParameter(timelinePosition, CommandParameter.Type.INTEGER),
            )

        // The offset is sent as given; nothing here checks its sign or range.
        fun getCommandForFastForward(offset: Int) =
            Command(
                "fastForward",
                CommandParameter(offset, CommandParameter.Type.INTEGER),
            )

        fun getCommandForFastBackward(offset: Int) =
            Command(
                "fastBackward",
                CommandParameter(offset, CommandParameter.Type.INTEGER),
            )
    }
}
