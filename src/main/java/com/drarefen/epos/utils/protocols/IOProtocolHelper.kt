/*
 * Builds single-command actions for devices on the IO protocol and runs them through
 * ExecutionManager. Each method first checks the device URL's protocol and returns null for any
 * other protocol. It then gets its command from DeviceCommandUtils and wraps it in an Action for
 * that URL. The result is whatever ExecutionManager.apply returns for the given label, with both
 * boolean flags false.
 */
package com.drarefen.epos.utils.protocols

import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.manager.ExecutionManager
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.Protocol

object IOProtocolHelper {

    fun applyKeepOneWayControllersAndDeleteNode(deviceUrl: String, actionLabel: String?): String? {
        if (!Protocol.isProtocol(deviceUrl, Protocol.IO)) return null
        val epCommand = DeviceCommandUtils.getCommandForKeepOneWayControllersAndDeleteNode()
        val action = Action(deviceUrl).apply { addCommand(epCommand) }
        return ExecutionManager.getInstance().apply(action, actionLabel, false, false)
    }

    fun sendIOKey(deviceUrl: String, actionLabel: String): String? {
        if (!Protocol.isProtocol(deviceUrl, Protocol.IO)) return null
        val epCommand = DeviceCommandUtils.getCommandForSendIOKey()
        val action = Action(deviceUrl).apply { addCommand(epCommand) }
        return ExecutionManager.getInstance().apply(action, actionLabel, false, false)
    }

    fun applyAdvancedRefresh(deviceUrl: String, actionLabel: String, isAdvanced: Boolean): String? {
        if (!Protocol.isProtocol(deviceUrl, Protocol.IO)) return null
        // isAdvanced only selects which refresh command DeviceCommandUtils builds; the rest
        // matches the other methods.
        val epCommand: Command = DeviceCommandUtils.getCommandForAdvancedRefresh(isAdvanced)
        val action = Action(deviceUrl).apply { addCommand(epCommand) }
        return ExecutionManager.getInstance().apply(action, actionLabel, false, false)
    }
}
