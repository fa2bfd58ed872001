package com.drarefen.epos.manager

/**
 * Started and cleared with the other managers. It keeps no state, so initialize() and clear() do nothing.
 */
class EPConfigurationManager private constructor() : EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = EPConfigurationManager()

        @JvmStatic
        fun getInstance(): EPConfigurationManager = instance
    }
}
