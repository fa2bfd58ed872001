/*
 * Represents a Zigbee stack device that reads its radio channel from the zigbee:RadioChannel
 * attribute and sends three network-management commands through applyWithCommand, each taking only
 * an optional action label and passing false as the last argument; it derives no states from
 * commands.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

open class ZigbeeStack(jsonObject: JSONObject) : Device(jsonObject) {

    val zigbeeChannel: String
        get() = "zigbee:RadioChannel".attributeValue(this)

    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> = emptyList()

    fun openNetworkManagement(actionLabel: String?) = applyWithCommand(Command("openNetworkManagement"), actionLabel, false)

    fun closeNetworkManagement(actionLabel: String?) = applyWithCommand(Command("closeNetworkManagement"), actionLabel, false)

    fun openNetworkWithCommissioningManagement(actionLabel: String?) = applyWithCommand(Command("openNetworkWithCommissioningManagement"), actionLabel, false)
}
