package com.lorvivik.connexoon_terrace.device.terrace

import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.models.Action
import com.lorvivik.connexoon.alldevices.CPositionableScreen
import org.json.JSONObject

/**
 * The terrace's exterior screen. Its current action moves it to where it is now.
 */
class TPositionableScreen(jsonObject: JSONObject) : CPositionableScreen(jsonObject), TDevice {

    override fun getCurrentAction(): Action = Action(deviceUrl).addCommand(DeviceCommandUtils.getCommandForClosure(currentClosure))
}
