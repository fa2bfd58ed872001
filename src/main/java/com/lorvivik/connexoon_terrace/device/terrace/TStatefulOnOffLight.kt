package com.lorvivik.connexoon_terrace.device.terrace

import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState
import com.drarefen.epos.device.overkiz.StatefulOnOffLight
import com.drarefen.epos.models.Action
import org.json.JSONObject

/**
 * A terrace light. Its current action switches it as it is now (off when unknown).
 */
class TStatefulOnOffLight(jsonObject: JSONObject) : StatefulOnOffLight(jsonObject), TDevice {

    override fun getCurrentAction(): Action = Action(deviceUrl).addCommand(
        if (currentOnOffState == OnOffState.ON) DeviceCommandUtils.getOnCommand() else DeviceCommandUtils.getOffCommand()
    )
}
