package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.stateValue
import kotlin.ReplaceWith
import kotlin.reflect.full.companionObjectInstance

/**
 * Members cast this to Device, so implementers must be Device instances.
 */
interface OccupancyDetectionFeature : OGPFeature {

    /**
     * Indicates whether the zone is currently reported as occupied based on
     * the device’s occupancy state.
     *
     * The value is true when the state is PERSON_IN, otherwise false.
     */
    @Deprecated(message = "Use currentOccupancyState instead.",
        replaceWith = ReplaceWith(
            "currentOccupancyState == EPOSDevicesStates.OccupancyState.PERSON_IN",
            "com.drarefen.epos.device.EPOSDevicesStates"
        )
    )
    /**
     * Only PERSON_IN counts as occupied. UNKNOWN and every other state give false.
     */
    val isOccupied get(): Boolean =
        this.currentOccupancyState == EPOSDevicesStates.OccupancyState.PERSON_IN

    /**
     * Correspond to the current occupancy state.
     */
    val currentOccupancyState: EPOSDevicesStates.OccupancyState
        get() {
            val state = "core:OccupancyState".stateValue(this as Device)
            // Use the enum's companion parser when available, otherwise match on the enum's string form
            val getter = EPOSDevicesStates.OccupancyState::class.companionObjectInstance as? EPOSDevicesStates.IGetter<*>
            // The companion's IGetter parser is tried first. Otherwise the state must equal an
            // entry's toString() exactly, case included. A missing or unmatched state gives
            // UNKNOWN.
            return (getter?.fromString(state)
                ?: EPOSDevicesStates.OccupancyState.values().firstOrNull { it.toString().equals(state, false) }
                ?: EPOSDevicesStates.OccupancyState.UNKNOWN) as EPOSDevicesStates.OccupancyState
        }

    companion object {
        const val FEATURE_NAME = "occupancyDetection"
    }

}
