// Plain stand-in of the maker's Protect SDK (com.lorvivik.protect.sdk), which no registry serves: only
// the members that the app calls. It reaches no service; it keeps what it was given.
package com.lorvivik.protect.sdk

import android.app.Application

object LorvivikProtect {

    var logLevel = 0
        private set

    /** The client id of the last registration, null when not registered or disconnected. */
    var clientId: String? = null
        private set

    fun setLogLevel(level: Int) {
        logLevel = level
    }

    fun register(application: Application, clientId: String, clientSecret: String, scope: String, callback: Any?, options: Any?) {
        this.clientId = clientId
    }

    fun disconnect() {
        clientId = null
    }
}
