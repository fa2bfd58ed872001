package com.drarefen.epos.manager

/**
 * Started and cleared with the other managers; the app keeps its camera images itself. It keeps no state, so initialize() and clear() do nothing.
 */
class CameraManager private constructor() : EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = CameraManager()

        @JvmStatic
        fun getInstance(): CameraManager = instance
    }
}
