package com.drarefen.epos.manager

/**
 * Started and cleared with the other managers. It keeps no state, so initialize() and clear() do
 * nothing.
 */
object ExternalServicesManager : EPOSManager {

    override fun initialize() {}

    override fun clear() {}
}
