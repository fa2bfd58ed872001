/*
 * A mutable builder for connection settings, holding the server fields, a credential and installed
 * features keyed by name. Each credential helper replaces the current credential, so the last call
 * wins.
 */
package com.drarefen.epos.init

import com.drarefen.epos.init.features.InitFeature
import com.drarefen.epos.init.features.InitFeatureConfig
import com.drarefen.epos.models.local.EPLoginCredential

public class ConnectionDefinition {

    public var credential: EPLoginCredential? = null

    public var serverUrl: String = ""

    /**
     * This relative endpoint has a default, while serverUrl, apiKey and applicationId start empty.
     */
    public var endpoint: String = "enduser-mobile-web/enduserAPI"

    public var apiKey: String = ""

    public var applicationId: String = ""

    private val _features = mutableMapOf<String, FeatureRegistration>()

    /**
     * A read-only view of the same map, so features installed later still appear through it.
     */
    internal val features: Map<String, FeatureRegistration> get() = _features

    public fun <TBuilder : Any, Feature : InitFeature> install(
        feature:InitFeatureConfig<TBuilder,Feature>,
        cache: Boolean = false,
        configure: TBuilder.() -> Unit = {},
    ) {
        // The feature builds its initialized instance by applying the caller's configure block.
        val initialized = feature.prepare(configure)
        // Installing a feature under a key already in use replaces the earlier registration.
        _features[feature.key] = FeatureRegistration(
            feature = initialized,
            cached = cache,
        )
    }

    public fun userIdPassword(userId: String, password: String) {
        credential = EPLoginCredential.UserIdPassword(userId = userId, userPassword = password)
    }

    public fun accessToken(accessToken: String) {
        credential = EPLoginCredential.AccessToken(accessToken = accessToken)
    }

    public fun jwtToken(jwt: String) {
        credential = EPLoginCredential.Jwt(jwt = jwt)
    }

    public fun oauth(token: String) {
        credential = EPLoginCredential.OAuth(token = token)
    }

    public fun authHeaders(headers: Map<String, String>) {
        credential = EPLoginCredential.AuthHeaders(headers = headers)
    }

    internal class FeatureRegistration(
        val feature : InitFeature,
        val cached : Boolean
    )
}
