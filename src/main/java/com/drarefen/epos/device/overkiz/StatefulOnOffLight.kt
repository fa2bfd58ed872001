package com.drarefen.epos.device.overkiz

import org.json.JSONObject

/**
 * A light that is switched on or off.
 */
open class StatefulOnOffLight(jsonObject: JSONObject) : StatefulOnOff(jsonObject)
