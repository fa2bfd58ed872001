package com.drarefen.epos.manager

/**
 * Started and cleared with the other managers; the setup of the app has no device areas. It keeps no state, so initialize() and clear() do nothing.
 */
class DeviceAreaManager private constructor() : EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = DeviceAreaManager()

        @JvmStatic
        fun getInstance(): DeviceAreaManager = instance
    }
}
