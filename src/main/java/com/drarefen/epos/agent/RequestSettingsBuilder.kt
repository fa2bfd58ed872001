/*
 * Holds request defaults mutably and turns them into RequestSettings, building a certificate only
 * when one is set.
 */
package com.drarefen.epos.agent

class RequestSettingsBuilder(
    var instanceType: InstanceType = InstanceType.Default,
    var trustedCertificate: TrustedCertificateBuilder? = null
) {
    internal fun build(): RequestSettings = RequestSettings(instanceType, trustedCertificate?.build())
}
