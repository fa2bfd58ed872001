package com.drarefen.epos.configurator

import com.drarefen.epos.manager.EPOSManager

/**
 * Configurator for Lorvivik thermostat devices. It keeps no state, so initialize() and clear() do nothing.
 */
class LorvivikThermostatConfigurator : Configurator(), EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = LorvivikThermostatConfigurator()

        fun getInstance(): LorvivikThermostatConfigurator = instance
    }
}
