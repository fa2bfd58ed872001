package com.drarefen.epos.manager

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.Device
import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.UiClass
import com.drarefen.epos.uiclass.UiClassComparator

/**
 * Holds one UI class per ui-class name of the setup's devices, made by EPOSAgent.uiClassFactory (a name that it
 * rejects is left out) and in the order of the configured comparator. DeviceManager gives it the devices.
 */
class UiClassManager private constructor() : EPOSManager {

    @Volatile
    var uiClasses: List<UiClass> = emptyList()
        private set

    internal fun setDevices(devices: List<Device>) {
        uiClasses = devices.groupBy { it.uiClassName }.mapNotNull { (name, devices) ->
            val type = if (devices.first().type == SENSOR_TYPE) DeviceType.SENSOR else DeviceType.ACTUATOR
            runCatching { EPOSAgent.uiClassFactory.getUiClass(name, type) }.getOrNull()?.apply { devices.forEach(::addDevice) }
        }.sortedWith(EPOSAgent.epos?.uiClassComparator ?: UiClassComparator())
    }

    override fun initialize() {}

    override fun clear() {
        uiClasses = emptyList()
    }

    companion object {
        /** The setup's device type of a sensor (1 is an actuator). */
        private const val SENSOR_TYPE = 2
        private val instance = UiClassManager()

        @JvmStatic
        fun getInstance(): UiClassManager = instance
    }
}
