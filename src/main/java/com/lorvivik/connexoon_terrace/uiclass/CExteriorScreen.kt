/*
 * Exterior screen device class with CUIClass mixed in, which adds place-filtered device lookups.
 */
package com.lorvivik.connexoon_terrace.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.ExteriorScreen

class CExteriorScreen(name: String, deviceType: DeviceType) : ExteriorScreen(name, deviceType),
    CUIClass
