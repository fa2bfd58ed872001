package com.drarefen.epos.manager

import com.drarefen.epos.extension.request
import com.drarefen.epos.models.Setup
import com.drarefen.epos.provider.setup.EPSetupRequest
import org.json.JSONObject

/**
 * Holds the setup and what comes with it: its options, and the dawn and dusk times.
 */
class EPSetupManager private constructor() : EPOSManager {

    @Volatile
    var currentSetup: Setup? = null

    @Volatile
    var setupOptions: List<JSONObject> = emptyList()

    /**
     * Today's dawn and dusk, in ms since the epoch (0 until loaded).
     */
    @Volatile
    var dawnTime: Long = 0

    @Volatile
    var duskTime: Long = 0

    /**
     * Unlocks the secured actions of the scope; the callback gets whether it worked.
     */
    fun startUnlockSecurityAction(scope: String, callback: (Boolean) -> Unit): Int =
        EPSetupRequest.unlockSecurityAction(scope).request(success = { callback(true) }, error = { _, _ -> callback(false) })

    override fun initialize() {}

    override fun clear() {
        currentSetup = null
        setupOptions = emptyList()
        dawnTime = 0
        duskTime = 0
    }

    companion object {
        private val instance = EPSetupManager()

        @JvmStatic
        fun getInstance(): EPSetupManager = instance
    }
}
