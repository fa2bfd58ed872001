package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.stateValueFrom
import com.drarefen.epos.extension.device.toSafeInt
import com.drarefen.epos.models.Action
import org.json.JSONObject

/**
 * A screen or awning that rolls out to a closure from 0 (rolled up) to 100 (rolled out); its predictions are
 * those of a roller shutter.
 */
open class PositionableScreen(jsonObject: JSONObject) : DynamicRollerShutter(jsonObject) {

    val currentClosure: Int
        get() = CLOSURE_STATE.stateValue(this).toSafeInt(0)

    /**
     * The closure that the action gives, or -1 when it gives none.
     */
    fun getClosureFromAction(action: Action): Int = CLOSURE_STATE.stateValueFrom(this, action).toSafeInt(-1)

    fun applySetClosure(closure: Int, label: String?): String =
        applyWithCommand(DeviceCommandUtils.getCommandForClosure(closure), label)

    companion object {
        const val CLOSURE_STATE = "core:ClosureState"
    }
}
