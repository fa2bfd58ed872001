/*
 * Reads a device's mute flag and volume level and sends mute, unmute and set-volume commands. Each
 * apply method builds its Command with a companion builder and passes it with the label to
 * Device.applyWithCommand. The getters pass false and 0 as fallbacks to the safe converters.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeBoolean
import com.drarefen.epos.extension.device.toSafeInt
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter

interface VolumeControlFeature : OGPFeature {

    val mute: Boolean
        get() = "core:MuteState".stateValue(this as Device).toSafeBoolean(false)

    val volumeLevel: Int
        get() = "core:VolumeLevelState".stateValue(this as Device).toSafeInt(0)

    fun applyMute(actionLabel: String?) = (this as Device).applyWithCommand(getCommandForMute(), actionLabel)

    fun applySetVolume(volumeLevel: Int, actionLabel: String?) =
        (this as Device).applyWithCommand(
            getCommandForSetVolume(volumeLevel),
            actionLabel,
        )

    @Deprecated(
        message = "Use applySetVolume(...) instead.",
        replaceWith = ReplaceWith("applySetVolume(volumeLevel, actionLabel)"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * Only forwards to applySetVolume with the same arguments, so both methods send the same
     * setVolume command.
     */
    fun applySetVolumeLevel(volumeLevel: Int, actionLabel: String?) = applySetVolume(volumeLevel, actionLabel)

    fun applyUnMute(actionLabel: String?) = (this as Device).applyWithCommand(getCommandForUnMute(), actionLabel)

    companion object {
        const val FEATURE_NAME = "volumeControl"

        fun getCommandForSetVolume(volumeLevel: Int) =
            Command(
                "setVolume",
                CommandParameter(volumeLevel, CommandParameter.Type.INTEGER),
            )

        // Mute and unmute carry no parameters, unlike setVolume, which sends the level as an
        // INTEGER.
        fun getCommandForMute() = Command("mute")

        fun getCommandForUnMute() = Command("unmute")
    }
}
