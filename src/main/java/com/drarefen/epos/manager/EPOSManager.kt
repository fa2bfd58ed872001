package com.drarefen.epos.manager

/**
 * A manager of the SDK, started after login and cleared at logout.
 */
interface EPOSManager {

    fun initialize()

    fun clear()
}
