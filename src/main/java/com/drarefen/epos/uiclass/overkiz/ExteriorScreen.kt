/*
 * An empty UiClass subclass, which DefaultUiClassFactory builds by name.
 */
package com.drarefen.epos.uiclass.overkiz

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.UiClass

open class ExteriorScreen(name: String, deviceType: DeviceType) : UiClass(name, deviceType)
