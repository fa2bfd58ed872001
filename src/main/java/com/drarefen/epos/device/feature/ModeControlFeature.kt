/*
 * Lets a device read and change its operating mode. The current and available modes come from
 * device states, and the supported modes come from an attribute. Each raw string passes through
 * OGPMode.fromString, and list results drop anything that parses to UNKNOWN. Writes go through
 * getCommandForMode, which builds a single "setMode" command.
 * getModeControlFeatureStateFromCommandList maps such commands back into the expected
 * core:ModeState, so the two stay symmetric.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.stateValueFrom
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import kotlin.jvm.JvmStatic

/**
 * The default members cast this to Device, so calling them on an implementer that is not a Device
 * throws ClassCastException. getModeStateFromAction is the exception when it is given an explicit
 * device.
 */
interface ModeControlFeature : OGPFeature {

    /**
     * Applies the given mode to the device.
     *
     * @param ogpMode the mode to set
     * @param label label as [String] to give a name to the action
     * @return the action's id or null if something goes wrong
     */
    fun applySetMode(ogpMode: OGPMode, label: String?): String? =
        (this as Device).applyWithCommand(getCommandForMode(ogpMode), label = label)

    /**
     * Returns a [DeviceState] for [Device] reflecting its [ModeControlFeature] state.
     */
    @Suppress("UNCHECKED_CAST")
    @DeviceStateFromCommand
    fun getModeControlFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // Each "setMode" command turns into one core:ModeState string state, taken from its first
        // parameter's value or an empty string when there is none. Every other command name adds
        // nothing. For example, setMode("eco") gives the state core:ModeState = "eco".
        return commandList.filterCommands { commandName, params ->
            when (commandName) {
                "setMode" -> arrayOf(
                    DeviceState(
                        "core:ModeState",
                        CommandParameter.Type.STRING,
                        params?.getOrNull(0)?.value ?: ""
                    )
                )

                else -> emptyArray()
            }
        }
    }

    /**
     * Correspond to the current mode state.
     */
    val currentModeState get(): OGPMode =
        OGPMode.fromString("core:ModeState".stateValue(this as Device))

    /**
     * Correspond to the current available modes sate.
     */
    val currentAvailableModesState get(): List<OGPMode> =
        "core:AvailableModesState"
            .stateValue(this as Device)
            .toSafeJSONArray()
            .let { array -> List(array.length()) { array.optString(it) } }
            .map(OGPMode::fromString)
            .filter { it != OGPMode.UNKNOWN }

    /**
     * Returns the list of supported modes for this feature.
     */
    val supportedModes get(): List<OGPMode> =
        "core:SupportedModes"
            .attributeValue(this as Device)
            .toSafeJSONArray()
            .let { array -> List(array.length()) { array.optString(it) } }
            .map(OGPMode::fromString)
            .filter { it != OGPMode.UNKNOWN }

    /**
     * Return the mode state this [Action] is related to.
     * @return [OGPMode.UNKNOWN] if there is no states for this [Action] that matches a [OGPMode]
     */
    fun getModeStateFromAction(action: Action, device: Device = this as Device): OGPMode =
        OGPMode.fromString("core:ModeState".stateValueFrom(device, action))

    /**
     * The different mode options.
     */
    enum class OGPMode(val value: String) {
        // Each constructor string is the wire value that toString returns, so parsing and command
        // building both use it. Matching ignores case, so SPORT("SPORT") also matches "sport".
        HEAT("heat"),
        COOL("cool"),
        DRY("dry"),
        FAN("fan"),
        COMFORT("comfort"),
        COMFORT_2("comfort-2"),
        ECO("eco"),
        ANTIFROST("antifrost"),
        AUTO("auto"),
        MANU("manu"),
        PROG("prog"),
        CONVENTIONAL("conventional"),
        CONVENTIONAL_FAN("conventionalFan"),
        BOTTOM_FAN("bottomFan"),
        BOTTOM_HEAT("bottomHeat"),
        FAN_COOKING("fanCooking"),
        GRILL_FAN("grillFan"),
        GRILL_POWER("grillPower"),
        DEFROST("defrost"),
        FANNED_GRILL("fannedGrill"),
        GUIDED_COOKING("guidedCooking"),
        KEEPING_WARM("keepingWarm"),
        PYROLITIC_105_CLEANING("pyrolitic105Cleaning"),
        PYROLITIC_120_CLEANING("pyrolitic120Cleaning"),
        PYROLITIC_90_CLEANING("pyrolitic90Cleaning"),
        PYROLITIC_AUTO_CLEANING("pyroliticAutoCleaning"),
        PYROLITIC_EXPRESS_CLEANING("pyroliticExpressCleaning"),
        ECO_COTTON("ecoCotton"),
        QUICK("quick"),
        SPONGE_COTTON("spongeCotton"),
        SYNTHETICS("synthetics"),
        WOOL("wool"),
        TOWEL("towel"),
        SHIRTS("shirts"),
        VERY_QUICK("veryQuick"),
        @Suppress("EnumEntryName")
        SPORT("SPORT"),
        STEAM_DELICATES("steamDelicates"),
        STEAM_MIXED("steamMixed"),
        STEAM_COTTON("steamCotton"),
        RINSE_SPIN("rinseSpin"),
        RINSE_HOLD("rinseHold"),
        BREAD("bread"),
        DRYING("drying"),
        COMBINED_HEAT("combinedHeat"),
        LOW_TEMPERATURE("lowTemperature"),
        UNKNOWN("");

        companion object {
            /**
             * This lets Java callers write OGPMode.fromString(...) without going through
             * Companion.
             */
            @JvmStatic
            fun fromString(value: String?): OGPMode {
                // The input is compared case-insensitively with each entry's value in declaration
                // order. A null input or a string with no match returns UNKNOWN. For example,
                // "ComfORT-2" gives COMFORT_2 and "turbo" gives UNKNOWN.
                return entries.find { value?.equals(it.toString(), true) == true } ?: UNKNOWN
            }
        }

        // The command parameter in getCommandForMode relies on this override to send the wire
        // value rather than the enum name.
        override fun toString(): String = value
    }

    companion object {
        /**
         * This is the name this feature is identified by.
         */
        const val FEATURE_NAME = "modeControl"

        /**
         * The string template calls OGPMode.toString, so COMFORT_2 becomes the STRING parameter
         * "comfort-2" and CONVENTIONAL_FAN becomes "conventionalFan".
         */
        fun getCommandForMode(ogpMode: OGPMode): Command =
            Command("setMode", CommandParameter("${ogpMode}", CommandParameter.Type.STRING))

    }
}
