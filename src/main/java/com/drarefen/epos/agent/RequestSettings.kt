package com.drarefen.epos.agent

import com.drarefen.epos.requests.EPRequestManager

/**
 * The settings of the HTTP layer: the instance type and the trusted certificate, if any.
 */
data class RequestSettings(val instanceType: InstanceType, val certificate: TrustedCertificate? = null)

/**
 * A keystore in the app's raw resources that holds the certificates to trust, and the text appended to the
 * user agent.
 */
data class TrustedCertificate(val keystoreId: Int, val keystorePassword: String, val userAgentAppending: String)

class TrustedCertificateBuilder(
    var keystoreId: Int = 0,
    var keystorePassword: String = "",
    var userAgentAppending: String = ""
) {
    internal fun build(): TrustedCertificate = TrustedCertificate(keystoreId, keystorePassword, userAgentAppending)
}

fun EposConfigBuilder.requestSettings(block: RequestSettingsBuilder.() -> Unit) {
    requestDefaults.block()
}

fun RequestSettingsBuilder.trustedCertificate(block: TrustedCertificateBuilder.() -> Unit) {
    trustedCertificate = TrustedCertificateBuilder().apply(block)
}

/**
 * Hands the request settings and the application context to the HTTP layer.
 */
internal fun loadRequestSettings(builder: EposConfigBuilder) {
    EPRequestManager.getInstance().load(builder.context, builder.requestDefaults.build())
}
