/*
 * Open UiClass subtype, built only inside its module, passing name and type through.
 */
package com.drarefen.epos.uiclass.overkiz

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.UiClass

open class CarbonDioxideSensor internal constructor(name: String, deviceType: DeviceType) :
    UiClass(name, deviceType)
