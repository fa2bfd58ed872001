package com.drarefen.epos.manager

/**
 * Started and cleared with the other managers. It keeps no state, so initialize() and clear() do nothing.
 */
class ConfigurationManager private constructor() : EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = ConfigurationManager()

        @JvmStatic
        fun getInstance(): ConfigurationManager = instance
    }
}
