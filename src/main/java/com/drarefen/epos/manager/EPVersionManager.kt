package com.drarefen.epos.manager

import com.drarefen.epos.EPOS

/**
 * Checks the gateways' firmware once their versions are known.
 */
class EPVersionManager private constructor() : EPOSManager {

    /**
     * The ids of the gateways that have an update waiting, as of the last check.
     */
    @Volatile
    var outdatedGateways: List<String> = emptyList()
        private set

    fun checkVersion() {
        val outdated = GatewayManager.getInstance().masterGateways.filter { !it.isUpToDate }
        outdated.forEach { EPOS.log.w("EPVersionManager", "Gateway ${it.gateWayId} (${it.gatewayVersion}) has an update") }
        outdatedGateways = outdated.map { it.gateWayId }
    }

    override fun initialize() {}

    override fun clear() {
        outdatedGateways = emptyList()
    }

    companion object {
        private val instance = EPVersionManager()

        @JvmStatic
        fun getInstance(): EPVersionManager = instance
    }
}
