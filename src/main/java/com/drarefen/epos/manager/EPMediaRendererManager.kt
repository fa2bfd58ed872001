package com.drarefen.epos.manager

/**
 * Started with the other managers. It keeps no state, so initialize() and clear() do nothing.
 */
class EPMediaRendererManager private constructor() : EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = EPMediaRendererManager()

        @JvmStatic
        fun getInstance(): EPMediaRendererManager = instance
    }
}
