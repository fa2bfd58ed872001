/*
 * Adds computed read-only properties and one temperature helper to Device. Each value is worked
 * out again on every read from the device's URL, states, attributes, metadata or the dashboard's
 * execution history. URL parts come from parsing deviceUrl through DeviceUrl, and the other values
 * are looked up by state or attribute name with stateValue and attributeValue; several of them
 * treat empty text as absent. isLockedByTimer builds on lockOrigin and priorityLockLevel, and
 * manufacturer falls back across three sources.
 */
package com.drarefen.epos.extension.device

import android.text.TextUtils
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates.LockOrigin
import com.drarefen.epos.device.EPOSDevicesStates.PriorityLockLevelState
import com.drarefen.epos.device.EPOSDevicesStates.TemperatureMeasuredType
import com.drarefen.epos.device.overkiz.TemperatureSensor
import com.drarefen.epos.enums.DeviceStatusColor
import com.drarefen.epos.enums.Manufacturer
import com.drarefen.epos.manager.DashboardManager
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.models.HistoryExecution
import com.drarefen.epos.models.local.DeviceUrl
import com.drarefen.epos.models.local.deviceAddress
import com.drarefen.epos.models.local.deviceGateway
import com.drarefen.epos.models.local.deviceNode
import com.drarefen.epos.models.local.deviceSubSystem
import org.json.JSONException
import org.json.JSONObject

/**
 * Each of these four properties builds a new DeviceUrl from deviceUrl on every read, so nothing is
 * cached.
 */
val Device.deviceGateway: String get() = DeviceUrl(deviceUrl).deviceGateway
val Device.deviceNode: String get() = DeviceUrl(deviceUrl).deviceNode
val Device.deviceSubSystem: String get() = DeviceUrl(deviceUrl).deviceSubSystem
val Device.deviceAddress: String get() = DeviceUrl(deviceUrl).deviceAddress
/**
 * True only for a wind-originated lock at user level 1, and each read parses both states again.
 */
val Device.isLockedByTimer: Boolean
    get() = lockOrigin == LockOrigin.LockOriginWind &&
            priorityLockLevel == PriorityLockLevelState.USER_LEVEL_1

// -1 when the device reports no lock timer
val Device.lockTimer: Int
    get() {
        val value = getValueForDeviceStateName("core:PriorityLockTimerState")
        return if (!TextUtils.isEmpty(value)) {
            // A non-empty value that is not an integer, such as "12.5", makes parseInt throw a
            // NumberFormatException, and nothing here catches it.
            Integer.parseInt(value)
        } else {
            -1
        }
    }

val Device.currentDeviceStatusColor: DeviceStatusColor
    get() {
        // Enabled and available gives white, enabled but unavailable gives orange, disabled but
        // available gives gray, and neither gives red.
        if (isEnabled) {
            return if (isAvailable) {
                DeviceStatusColor.ColorWhite
            } else DeviceStatusColor.ColorOrange
        } else {
            return if (isAvailable) {
                DeviceStatusColor.ColorGray
            } else {
                DeviceStatusColor.ColorRed
            }
        }
    }

/**
 * Each call returns a new list: the zone OIDs in their own order, then placeOID last. Duplicates
 * are kept, so a place that is also listed as a zone appears twice.
 */
val Device.allAreaOIDS: MutableList<String>
    get() {
        val configuredItems: MutableList<String> = mutableListOf()
        configuredItems.addAll(zoneOIDList)
        configuredItems.add(placeOID)
        return configuredItems
    }

val Device.isStatusStateUnAvailable: Boolean
    get() {
        val value: String = "core:StatusState".stateValue(this)
        // The match is exact and case-sensitive, so "Unavailable" counts as available.
        return value == "unavailable"
    }

val Device.lockOrigin: LockOrigin
    get() {
        val value: String = "io:PriorityLockOriginatorState".stateValue(this)
        return LockOrigin.fromString(value)
    }

val Device.priorityLockLevel: PriorityLockLevelState
    get() {
        val value: String = "io:PriorityLockLevelState".stateValue(this)
        return PriorityLockLevelState.fromString(value)
    }

val Device.temperatureMeasuredType: TemperatureMeasuredType
    get() {
        val value: String = "core:MeasuredValueType".attributeValue(this)
        return TemperatureMeasuredType.fromString(value)
    }

/**
 * Matches by suffix only, so any controllable name ending in that text counts.
 */
val Device.is4TDevice: Boolean
    get() = controllable.endsWith("4TRTSComponent")

val Device.isDIY: Boolean
    get() {
        val value: String = "rts:diy".attributeValue(this)
        // Only the exact text "true" counts; a missing attribute or "TRUE" gives false.
        return value == "true"
    }

val Device.isIdentificationAvailable: Boolean
    get() = canApplyCommand("identify")

val Device.isLastExecutionSuccess: Boolean
    get() {
        val allHistoryExecutions: List<HistoryExecution> =
            DashboardManager.getInstance().allHistoryExecutions
        // The first execution that includes this device and is COMPLETED or FAILED decides the
        // result. Executions in any other state are skipped, and if none decides, the result is
        // false. Which execution counts as last depends on the order DashboardManager returns.
        for (historyExecution in allHistoryExecutions) {
            if (historyExecution.historyCommand == null) {
                continue
            }
            val hasCurrentDevice =
                ArrayList(historyExecution.historyCommand ?: emptyList())
                    .any { it.deviceUrl.equals(deviceUrl, true) }
            if (hasCurrentDevice) {
                val state = historyExecution.state
                if (state.equals("COMPLETED", true)) return true
                if (state.equals("FAILED", true)) return false
            }
        }
        return false
    }

// Attribute first, then state, then the "tahoma" entry of the metadata
val Device.manufacturer: Manufacturer
    get() {
        // Empty attribute or state text becomes null, so the elvis chain below falls through to
        // the next source.
        val attributeManufacturer = "core:Manufacturer".attributeValue(this)
            .takeIf { it.isNotEmpty() }
        val stateManufacturer = "core:ManufacturerNameState".stateValue(this)
            .takeIf { it.isNotEmpty() }
        // Bad metadata JSON, or a missing "tahoma" object or "manufacturer" key, throws
        // JSONException and leaves this source null.
        val metadataManufacturer = try {
            val obj = JSONObject(metadata)
            obj.getJSONObject("tahoma").getString("manufacturer")
        } catch (e: JSONException) {
            null
        }
        val extractedManufacturer = attributeManufacturer ?: stateManufacturer ?: metadataManufacturer
        // When no source has a value, fromValue is called with an empty string.
        return Manufacturer.fromValue(extractedManufacturer ?: "")
    }

val Device.manufacturerReference: String?
    get() = "core:ManufacturerReference".attributeValue(this).takeIf { it.isNotEmpty() }

val Device.firmwareRevision: String?
    get() = "core:FirmwareRevision".attributeValue(this).takeIf { it.isNotEmpty() }

fun Device.getTemperatureCelsiusFromState(state: DeviceState?, type: TemperatureMeasuredType): Float {
    // Float.MAX_VALUE marks a missing or unparseable state; any exception from parsing is caught
    // and logged. For a Kelvin type, the offset is still subtracted from this marker.
    var temperature = Float.MAX_VALUE
    if (state != null) {
        try {
            temperature = state.value.toFloat()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }
    // A Kelvin reading is converted to Celsius by subtracting KELVIN_OFFSET; every other type is
    // returned unchanged.
    return if (type == TemperatureMeasuredType.KELVIN) {
        temperature - TemperatureSensor.KELVIN_OFFSET
    } else temperature
}
