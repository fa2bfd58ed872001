package com.drarefen.epos.extensionOperation

import com.drarefen.epos.manager.ExtensionManager

/**
 * Action group operations for the app's extensions, through ExtensionManager's own session.
 */
class ExtensionActionGroupOperation private constructor() {

    /**
     * Logs in and stops every execution running on the setup.
     */
    fun stopAllCurrentExecution(login: String?, password: String?) =
        ExtensionManager.getInstance().send(login, password, "DELETE", "exec/current/setup")

    companion object {
        private val instance = ExtensionActionGroupOperation()

        @JvmStatic
        fun getInstance(): ExtensionActionGroupOperation = instance
    }
}
