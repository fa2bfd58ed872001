/*
 * Loads secrets during init and passes the bytes and headers to processSecrets. The local path
 * reads the bundled "secrets" file with DEMO_HEADERS, while the remote path sends a request for
 * the configured scope. The companion builds the feature from a Config block and registers it
 * under "Secrets".
 */
package com.drarefen.epos.init.features

import com.drarefen.epos.extension.coroutineRequest
import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.provider.secret.EPSecretRequest
import com.drarefen.epos.requests.init.EPInitMask

internal class SecretsFeature(
    private var scope: String
) : InitFeature {

    override val initMask get() = listOf(EPInitMask.Secrets)

    override suspend fun loadLocal(parserManager: InitParserManager) {
        InitParserManager.getFile("secrets").let { file ->
            DEMO_HEADERS.let { demoHeaders ->
                parserManager.processSecrets(file, demoHeaders)
            }
        }
    }

    override suspend fun loadRemote(parserManager: InitParserManager) {
        // Only the remote path uses scope. A failed request is rethrown by getOrThrow before
        // processSecrets runs.
        EPSecretRequest.getSecrets(scope)
            .coroutineRequest()
            .getOrThrow().let { (response, headers) ->
                parserManager.processSecrets(
                    file = response.toByteArray(),
                    headers = headers
                )
            }
    }

    class Config {
        var scope: String = ""
    }

    companion object Feature : InitFeatureConfig<Config, SecretsFeature> {

        override fun prepare(block: Config.() -> Unit): SecretsFeature {
            return Config().apply(block).run {
                // Config's scope defaults to empty, so prepare throws IllegalArgumentException
                // unless the block assigns a non-empty scope.
                require(scope.isNotEmpty()) { "Scope cannot be empty" }
                SecretsFeature(
                    scope = scope
                )
            }
        }

        override val key = "Secrets"
    }
}
