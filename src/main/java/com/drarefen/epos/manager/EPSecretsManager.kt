/*
 * Creates and updates secrets through EPSecretRequest. After each successful write it reloads the
 * secrets of SCOPE_NAME into a volatile list that clear() empties. The callback runs only after
 * that reload has finished.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.extension.request
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.Secret
import com.drarefen.epos.provider.secret.EPSecretRequest
import org.json.JSONArray

/**
 * Holds the secrets of the setup under SCOPE_NAME, creates and updates them.
 */
class EPSecretsManager private constructor() : EPOSManager {

    @Volatile
    var secrets: List<Secret> = emptyList()

    /**
     * The callback gets true whenever the write succeeds, even if the reload then fails, in which
     * case the old list stays; a failed write gives false with its error.
     */
    fun startCreateSecret(secret: Secret, callback: (Boolean, EPError?) -> Unit): Int = send(EPSecretRequest.createSecret(secret), callback)

    fun startUpdateSecret(secret: Secret, callback: (Boolean, EPError?) -> Unit): Int = send(EPSecretRequest.updateSecret(secret), callback)

    /**
     * On success the secrets are fetched again before the callback.
     */
    private fun send(requestId: Int, callback: (Boolean, EPError?) -> Unit): Int = requestId.request(
        success = {
            EPSecretRequest.getSecrets(SCOPE_NAME).request(
                success = { body -> secrets = parse(body); callback(true, null) },
                error = { _, _ -> callback(true, null) })
        },
        error = { _, error -> callback(false, error) })

    override fun initialize() {}

    override fun clear() {
        secrets = emptyList()
    }

    companion object {
        /**
         * The scope whose secrets are loaded and written.
         */
        @JvmStatic
        var SCOPE_NAME: String = ""

        private val instance = EPSecretsManager()

        @JvmStatic
        fun getInstance(): EPSecretsManager = instance

        /**
         * Entries that are not JSON objects are skipped.
         */
        internal fun parse(body: String): List<Secret> = JSONArray(body).let { array ->
            (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(::Secret) }
        }
    }
}
