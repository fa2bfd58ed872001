package com.drarefen.epos.manager

/**
 * Started and cleared with the other managers; the setup of the app has no zones. It keeps no state, so initialize() and clear() do nothing.
 */
class ZoneManager private constructor() : EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = ZoneManager()

        @JvmStatic
        fun getInstance(): ZoneManager = instance
    }
}
