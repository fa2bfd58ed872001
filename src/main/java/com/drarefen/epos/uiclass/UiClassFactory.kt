package com.drarefen.epos.uiclass

import com.drarefen.epos.enums.DeviceType

/**
 * Builds the UI class of a name.
 */
abstract class UiClassFactory {

    @Throws(Exception::class)
    abstract fun getUiClass(name: String, deviceType: DeviceType): UiClass
}
