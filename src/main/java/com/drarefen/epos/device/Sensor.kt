package com.drarefen.epos.device

import org.json.JSONObject

/**
 * A device that measures: it names the state whose history is kept.
 */
abstract class Sensor(jsonObject: JSONObject) : Device(jsonObject) {

    abstract fun getHistoryState(): String
}
