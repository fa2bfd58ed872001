/*
 * On/off device class with CUIClass mixed in for place-filtered device lookups.
 */
package com.lorvivik.connexoon_terrace.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.OnOff

class COnOff(name: String, deviceType: DeviceType) : OnOff(name, deviceType), CUIClass
