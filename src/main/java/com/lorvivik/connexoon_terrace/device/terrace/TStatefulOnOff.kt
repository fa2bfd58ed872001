package com.lorvivik.connexoon_terrace.device.terrace

import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState
import com.drarefen.epos.device.overkiz.StatefulOnOff
import com.drarefen.epos.models.Action
import org.json.JSONObject

/**
 * The terrace plug. Its current action switches it as it is now (off when unknown).
 */
class TStatefulOnOff(jsonObject: JSONObject) : StatefulOnOff(jsonObject), TDevice {

    override fun getCurrentAction(): Action = Action(deviceUrl).addCommand(
        if (currentOnOffState == OnOffState.ON) DeviceCommandUtils.getOnCommand() else DeviceCommandUtils.getOffCommand()
    )
}
