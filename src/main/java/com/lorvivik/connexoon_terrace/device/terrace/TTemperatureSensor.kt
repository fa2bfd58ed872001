/*
 * A temperature sensor built from JSON that is also a TDevice.
 */
package com.lorvivik.connexoon_terrace.device.terrace

import com.drarefen.epos.device.overkiz.TemperatureSensor
import org.json.JSONObject

class TTemperatureSensor(jsonObject: JSONObject) : TemperatureSensor(jsonObject), TDevice
