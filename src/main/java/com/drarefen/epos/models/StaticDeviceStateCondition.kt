package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A condition on the state a device is in (not on a change of it).
 */
class StaticDeviceStateCondition(json: JSONObject) : ConditionGroupCondition(json) {

    enum class RootCondition { STATIC }
}
