package com.drarefen.epos.manager

/**
 * Started and cleared with the other managers. It keeps no state, so initialize() and clear() do nothing.
 */
class EPConnectivityManager private constructor() : EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = EPConnectivityManager()

        @JvmStatic
        fun getInstance(): EPConnectivityManager = instance
    }
}
