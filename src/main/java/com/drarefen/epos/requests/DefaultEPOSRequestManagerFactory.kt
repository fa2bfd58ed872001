/*
 * Hands out one EPOSRequestManager, made along with the factory, on every call.
 */
package com.drarefen.epos.requests

class DefaultEPOSRequestManagerFactory : EPOSRequestManagerFactory {

    private val requestManager = EPOSRequestManager()

    override fun getRequestManager(): EPOSRequestManager = requestManager
}
