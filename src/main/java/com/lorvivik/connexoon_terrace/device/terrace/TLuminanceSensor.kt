/*
 * A luminance sensor that takes all of TDevice's defaults, so its action has no command.
 */
package com.lorvivik.connexoon_terrace.device.terrace

import com.drarefen.epos.device.overkiz.LuminanceSensor
import org.json.JSONObject

class TLuminanceSensor(jsonObject: JSONObject) : LuminanceSensor(jsonObject), TDevice
