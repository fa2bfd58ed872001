package com.drarefen.epos.configurator

import com.drarefen.epos.manager.EPOSManager

/**
 * Configurator for io devices. It keeps no state, so initialize() and clear() do nothing.
 */
class IOConfigurator : Configurator(), EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = IOConfigurator()

        fun getInstance(): IOConfigurator = instance
    }
}
