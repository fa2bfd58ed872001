package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.toBoolean
import com.drarefen.epos.extension.device.toLong
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter

/**
 * This feature is implemented by devices that provide holiday mode feedback.
 */
interface HolidayModeFeature : OGPFeature {

    /**
     * Returns whether or not the device is configured with the holiday mode.
     * @returns true if the device is configured with the holiday mode, false otherwise.
     */
    val isHolidayModeConfigured: Boolean
        get() = "core:HolidayModeConfiguredState".state(this as Device).toBoolean()

    /**
     * Reads the same state as isHolidayModeConfigured, but resolves it through stateFrom against
     * the given action instead of the device's current state.
     */
    fun getIsHolidayModeConfiguredFromAction(action: Action): Boolean =
        "core:HolidayModeConfiguredState".stateFrom(this as Device, action).toBoolean()

    /**
     * Returns the start date and time of the holiday mode of the device.
     * @returns The start date, represented by a unix timestamp
     */
    val holidayModeStartDateTime: Long
        get() =
            "core:HolidayModeStartDateTimeState".state(this as Device).toLong()

    /**
     * Same state as holidayModeStartDateTime, resolved through stateFrom against the given action;
     * the result is a unix timestamp as a Long.
     */
    fun getHolidayModeStartDateTimeFromAction(action: Action): Long =
        "core:HolidayModeStartDateTimeState".stateFrom(this as Device, action).toLong()

    /**
     * Returns the stop date and time of the holiday mode of the device.
     * @returns The end date, represented by a unix timestamp
     */
    val holidayModeEndDateTime: Long
        get() = "core:HolidayModeEndDateTimeState".state(this as Device).toLong()

    /**
     * Same state as holidayModeEndDateTime, resolved through stateFrom against the given action;
     * the result is a unix timestamp as a Long.
     */
    fun getHolidayModeEndDateTimeFromAction(action: Action): Long =
        "core:HolidayModeEndDateTimeState".stateFrom(this as Device, action).toLong()

    /**
     * Configures the holiday mode of the target device
     * @param startDateTime, represented by a unix timestamp
     * @param endDateTime, represented by a unix timestamp
     * @param actionLabel the [Action] label to create
     * @return the HREF of the created action (or null if the action was not created)
     */
    fun applyConfigureHolidayMode(
        startDateTime: Long,
        endDateTime: Long,
        actionLabel: String,
    ): String? = (this as Device).applyWithCommand(
        getCommandForConfigureHolidayMode(
            startDateTime = startDateTime,
            endDateTime = endDateTime,
        ),
        actionLabel,
    )

    /**
     * Requests to cancel the holiday mode of the device.
     * @returns The HREF of the created action (or null if the action was not created)
     */
    fun applyCancelHolidayMode(actionLabel: String): String? =
        (this as Device).applyWithCommand(getCommandForCancelHolidayMode(), actionLabel)

    companion object {
        const val FEATURE_NAME = "holidayMode"

        // Parameter order is significant: start first, then end, both sent as INTEGER. Nothing
        // here checks that end comes after start.
        fun getCommandForConfigureHolidayMode(
            startDateTime: Long,
            endDateTime: Long,
        ): Command = Command(
            "configureHolidayMode",
            mutableListOf(
                CommandParameter(startDateTime, CommandParameter.Type.INTEGER),
                CommandParameter(endDateTime, CommandParameter.Type.INTEGER),
            ),
        )

        // Takes no parameters; cancelling does not need the configured dates.
        fun getCommandForCancelHolidayMode() = Command("cancelHolidayMode")
    }
}
