package com.lorvivik.connexoon_terrace.device.terrace

import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState
import com.drarefen.epos.device.overkiz.DimmerLight
import com.drarefen.epos.models.Action
import org.json.JSONObject

/**
 * A dimmable terrace light. Its current action sets its intensity when it is on, and switches it off otherwise.
 */
class TDimmerLight(jsonObject: JSONObject) : DimmerLight(jsonObject), TDevice {

    override fun getCurrentAction(): Action = Action(deviceUrl).addCommand(
        if (currentOnOffState == OnOffState.ON) getCommandForIntensity(currentIntensity) else DeviceCommandUtils.getOffCommand()
    )
}
