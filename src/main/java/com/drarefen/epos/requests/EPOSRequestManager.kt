/*
 * Sends the logout, account deletion, setup option and dawn and dusk time requests, and each
 * returns the request id. Every member is open, so a factory can hand out a subclass instead.
 */
package com.drarefen.epos.requests

/**
 * The requests of the session and the setup that are not tied to a manager.
 */
open class EPOSRequestManager {

    open fun startLogoutRequest(): Int =
        EPRequestBuilder.create().setMethod(EPRequest.Method.post).setUrl("logout").send()

    /**
     * The user id is the last path segment, after enduser.
     */
    open fun startDeleteAccount(userId: String): Int =
        EPRequestBuilder.create().setMethod(EPRequest.Method.delete).setUrl("enduser", userId).send()

    open fun startGetSetupOption(): Int = EPRequestBuilder.create().setUrl("setup", "options").send()

    open fun startGetSetupOptionQuota(): Int = EPRequestBuilder.create().setUrl("setup", "options", "quota").send()

    open fun startGetDawnTime(): Int = EPRequestBuilder.create().setUrl("setup", "dawnTime").send()

    open fun startGetDuskTime(): Int = EPRequestBuilder.create().setUrl("setup", "duskTime").send()

    /**
     * Clearing is passed on to the EPRequestManager singleton.
     */
    open fun clear() {
        EPRequestManager.getInstance().clear()
    }
}
