package com.drarefen.epos.uiclass

import com.drarefen.epos.enums.DeviceType

/**
 * Builds `com.drarefen.epos.uiclass.overkiz.<name>(String, DeviceType)`, or a plain UiClass for a name without a
 * class of its own.
 */
open class DefaultUiClassFactory : UiClassFactory() {

    @Throws(Exception::class)
    override fun getUiClass(name: String, deviceType: DeviceType): UiClass {
        val uiClass = try {
            Class.forName("$PACKAGE.$name")
        } catch (exception: ClassNotFoundException) {
            return UiClass(name, deviceType)
        }
        return uiClass.getConstructor(String::class.java, DeviceType::class.java).newInstance(name, deviceType) as UiClass
    }

    companion object {
        const val PACKAGE = "com.drarefen.epos.uiclass.overkiz"
    }
}
