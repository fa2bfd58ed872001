package com.drarefen.epos.agent

/**
 * Process-wide state of the app: in the foreground or not, offline or not.
 */
internal object EposLifeCycle {

    @Volatile
    private var foreground = false

    @Volatile
    private var offline = false

    fun isAppInForeground(): Boolean = foreground

    fun appIsInBackground() {
        foreground = false
    }

    fun appIsInForeground() {
        foreground = true
    }

    fun isOffline(): Boolean = offline

    fun setOffline(value: Boolean) {
        offline = value
    }
}
