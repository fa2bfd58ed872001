/*
 * Declares a window device that adds no code of its own; all of its behaviour comes from the
 * device base class and the authentication, cycle, open/close, position, lock/unlock and stop
 * feature interfaces it mixes in.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.AuthenticationFeature
import com.drarefen.epos.device.feature.CycleFeature
import com.drarefen.epos.device.feature.LockUnlockFeature
import com.drarefen.epos.device.feature.OpenCloseFeature
import com.drarefen.epos.device.feature.OpenClosePositionFeature
import com.drarefen.epos.device.feature.StopFeature

import org.json.JSONObject

open class DynamicWindow(jsonObject: JSONObject) : OGPDevice(jsonObject), AuthenticationFeature, CycleFeature,
    OpenCloseFeature, OpenClosePositionFeature, LockUnlockFeature, StopFeature
