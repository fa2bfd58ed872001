package com.lorvivik.connexoon.sso

/**
 * An SSO token server and the app's client id and secret there.
 */
data class SSOEnvironment(val authServerUrl: String, val clientId: String, val clientSecret: String)
