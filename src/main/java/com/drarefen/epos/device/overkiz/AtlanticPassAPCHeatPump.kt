/*
 * Reads the heat pump's operating mode from io:PassAPCOperatingModeState, parsing it
 * case-insensitively and giving UNKNOWN for an unlisted value. It predicts no states from
 * commands.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

/**
 * The heat pump that an AtlanticPassAPCDHW reads its operating mode from.
 */
open class AtlanticPassAPCHeatPump(jsonObject: JSONObject) : Device(jsonObject) {

    fun getPassAPCOperatingModeState(): EPOSDevicesStates.PassAPCOperatingModeState =
        EPOSDevicesStates.PassAPCOperatingModeState.fromString("io:PassAPCOperatingModeState".stateValue(this))

    /**
     * No command sent to this device yields a predicted state.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> = emptyList()
}
