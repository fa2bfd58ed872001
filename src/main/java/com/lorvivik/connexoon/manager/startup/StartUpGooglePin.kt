package com.lorvivik.connexoon.manager.startup

import com.drarefen.epos.extension.request
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPSecretsManager
import com.drarefen.epos.provider.secret.EPSecretRequest
import com.lorvivik.connexoon.models.AbstractStartup
import org.json.JSONArray

/**
 * The Google Smart Home PIN's status: whether the cloud offers the Google scope to this setup, and whether
 * the assistant has blocked the PIN after too many wrong tries.
 */
class StartUpGooglePin private constructor() : AbstractStartup() {

    @Volatile
    var isGoogleActivate = false
        private set

    @Volatile
    var isSecretLocked = false
        private set

    override fun startProcess() {
        super.startProcess()
        refreshBlockStatus()
    }

    /**
     * Reads the secrets of the scope again and hands them to EPSecretsManager (the app's init mask leaves
     * them out); a secret marked "locked" blocks the PIN.
     */
    fun refreshBlockStatus() {
        EPSecretRequest.getSecrets(EPSecretsManager.SCOPE_NAME).request(success = { body ->
            val secrets = JSONArray(body)
            EPSecretsManager.getInstance().secrets = EPSecretsManager.parse(body)
            isSecretLocked = (0 until secrets.length()).any { secrets.optJSONObject(it)?.optBoolean("locked") == true }
            isGoogleActivate = true
            stopProcess()
        }, error = { _, _ ->
            isGoogleActivate = false
            stopProcess()
        })
    }

    companion object {
        /** The devices that Google opens only after the PIN: the openings of the house. */
        private val PIN_UI_CLASSES = setOf("Window", "Door", "DoorLock", "GarageDoor", "Gate", "RollerShutter", "ExteriorScreen", "Awning", "Pergola")

        private val instance = StartUpGooglePin()

        @JvmStatic
        fun getInstance(): StartUpGooglePin = instance

        @JvmStatic
        fun hasGooglePinSupportedDevices(): Boolean = DeviceManager.getInstance().devices.any { it.uiClassName in PIN_UI_CLASSES }
    }
}
