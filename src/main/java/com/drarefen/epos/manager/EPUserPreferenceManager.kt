package com.drarefen.epos.manager

/**
 * Started and cleared with the other managers; the preferences are in UserPreferencesManager. It keeps no state, so initialize() and clear() do nothing.
 */
class EPUserPreferenceManager private constructor() : EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = EPUserPreferenceManager()

        @JvmStatic
        fun getInstance(): EPUserPreferenceManager = instance
    }
}
