package com.drarefen.epos.configurator

import com.drarefen.epos.manager.EPOSManager

/**
 * Configurator for Sonos devices. It keeps no state, so initialize() and clear() do nothing.
 */
class SonosConfigurator : Configurator(), EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = SonosConfigurator()

        fun getInstance(): SonosConfigurator = instance
    }
}
