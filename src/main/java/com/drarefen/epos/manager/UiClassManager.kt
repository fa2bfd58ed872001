package com.drarefen.epos.manager

/**
 * Cleared with the other managers. It keeps no state, so initialize() and clear() do nothing.
 */
class UiClassManager private constructor() : EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = UiClassManager()

        @JvmStatic
        fun getInstance(): UiClassManager = instance
    }
}
