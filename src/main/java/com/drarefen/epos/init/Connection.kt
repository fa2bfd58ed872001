/*
 * Holds the resolved server, key, credential and feature settings. Its internal constructor and
 * fields keep creation and access inside this module.
 */
package com.drarefen.epos.init

import com.drarefen.epos.models.local.EPLoginCredential

public data class Connection
internal constructor(
    internal val serverUrl: String,
    internal val endpoint: String,
    internal val apiKey: String,
    internal val applicationId: String,
    internal val credential: EPLoginCredential,
    internal val features: Map<String, ConnectionDefinition.FeatureRegistration>
)
