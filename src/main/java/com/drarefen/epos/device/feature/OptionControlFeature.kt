/*
 * Reads a device's option lists and sends commands that switch one option on or off. Each list
 * getter takes a state or attribute value, turns it into an array, maps every element through
 * OGPOption.fromString and drops UNKNOWN, so names with no matching entry vanish while order and
 * any duplicates stay. The apply methods build their Command with the companion builders and pass
 * it to Device.applyWithCommand. Every member casts this to Device, so an implementer that is not
 * a Device throws ClassCastException.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.stateValueFrom
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter

interface OptionControlFeature : OGPFeature {

    // Option names that cannot be matched to an OGPOption are left out of every list.
    val currentAvailableOptions: List<OGPOption>
        get() =
            "core:AvailableOptionsState".stateValue(this as Device).toSafeJSONArray().let { array ->
                List(array.length()) { OGPOption.fromString(array.optString(it)) }
            }.filterNot { it == OGPOption.UNKNOWN }

    /**
     * Decoded the same way as the available list, but from the activated-options state; for
     * example ["shuffle","Repeat","foo"] gives [SHUFFLE, REPEAT].
     */
    val currentActivatedOptions: List<OGPOption>
        get() =
            "core:ActivatedOptionsState".stateValue(this as Device).toSafeJSONArray().let { array ->
                List(array.length()) { OGPOption.fromString(array.optString(it)) }
            }.filterNot { it == OGPOption.UNKNOWN }

    val currentRecommendedOptions: List<OGPOption>
        get() =
            "core:RecommendedOptionsState".stateValue(this as Device).toSafeJSONArray().let { array ->
                List(array.length()) { OGPOption.fromString(array.optString(it)) }
            }.filterNot { it == OGPOption.UNKNOWN }

    /**
     * Read from an attribute rather than a state, unlike the three lists above.
     */
    val supportedOptions: List<OGPOption>
        get() =
            "core:SupportedOptions".attributeValue(this as Device).toSafeJSONArray().let { array ->
                List(array.length()) { OGPOption.fromString(array.optString(it)) }
            }.filterNot { it == OGPOption.UNKNOWN }

    fun applyActivateOption(option: OGPOption, actionLabel: String?) =
        (this as Device).applyWithCommand(getCommandForActivateOption(option), actionLabel)

    fun applyDeactivateOption(option: OGPOption, actionLabel: String?) =
        (this as Device).applyWithCommand(getCommandForDeactivateOption(option), actionLabel)

    /**
     * Uses the same decoding as currentActivatedOptions, but reads the activated options carried
     * by the given action instead of the device's current state.
     */
    fun getActivatedOptionsFromAction(action: Action): List<OGPOption> =
        "core:ActivatedOptionsState".stateValueFrom(
            this as Device,
            action,
        ).toSafeJSONArray().let { array ->
            List(array.length()) { OGPOption.fromString(array.optString(it)) }
        }.filterNot { it == OGPOption.UNKNOWN }

    companion object {
        const val FEATURE_NAME = "optionControl"

        /**
         * The option is sent as its string value through toString, so STOP_RINSE goes out as
         * "stopRinse" and not as the constant name.
         */
        fun getCommandForActivateOption(option: OGPOption) =
            Command(
                "activateOption",
                CommandParameter(option.toString(), CommandParameter.Type.STRING),
            )

        fun getCommandForDeactivateOption(option: OGPOption) =
            Command(
                "deactivateOption",
                CommandParameter(option.toString(), CommandParameter.Type.STRING),
            )
    }

    /**
     * Each value is the exact string the device uses, and toString returns it, so both commands
     * and lookups work with these strings.
     */
    enum class OGPOption(val value: String) {
        BOOST("boost"),
        CROSSFADE("crossfade"),
        GUIDED("guided"),
        REMOTED_GUIDE("remotedGuide"),
        REPEAT("repeat"),
        REPEAT_ONE("repeatOne"),
        SHUFFLE("shuffle"),
        SILENCE("silence"),
        STOP_RINSE("stopRinse"),
        UNKNOWN("");

        override fun toString() = value

        /**
         * Matching compares whole strings, so "repeatOne" gives REPEAT_ONE and never REPEAT; a
         * null value matches no entry and yields UNKNOWN.
         */
        companion object {
            // Case-insensitive lookup; falls back to UNKNOWN.
            @JvmStatic
            fun fromString(value: String?) = entries.firstOrNull { value.equals(it.toString(), ignoreCase = true) } ?: UNKNOWN
        }
    }
}
