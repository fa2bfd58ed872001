/*
 * Builds the credentials a login sends to the server: each subclass supplies a login type and a
 * query string, while the shared base holds server urls, the api key, init masks and cache
 * settings. The setters return the same instance, so chained calls such as
 * serverUrl(...).apiKeys(...).cache(...) all change one object. Subclass queries begin with
 * defaultQuery, so apiKeys must be set before query is read for the key to appear in it. validate
 * reports empty fields through the log.
 */
package com.drarefen.epos.models.local

import com.drarefen.epos.EPOS
import com.drarefen.epos.extension.encodeUri
import com.drarefen.epos.extension.encodeUtf8
import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.models.EPOvkApi

sealed class EPLoginCredential {

    abstract val loginType: InitManager.LoginType
    var apiKey: EPOvkApi? = null
        private set
    var primaryServer: String = ""
        private set
    var backupServer: String? = null // Nullable since the backup is not required
        private set
    /**
     * Starts at the default mask; validate logs an error only when this is 0.
     */
    var initMask: Long = InitManager.DefaultInitMask()
        private set
    /**
     * Kept apart from initMask, and only used with cacheType, which stays NONE until cache() is
     * called.
     */
    var cacheInitMask = InitManager.DefaultInitMask()
        private set
    var cacheType : InitManager.InitCache=InitManager.InitCache.NONE
        private set

    abstract val query: String;

    /**
     * Strips every trailing slash, e.g. "a/b//" becomes "a/b"; an empty or all-slash string
     * becomes empty.
     */
    private fun cleanBaseServerUrl(url: String): String {
        var cleanUrl = url;
        while (cleanUrl.endsWith("/")) {
            cleanUrl = cleanUrl.substring(0, cleanUrl.length - 1);
        }
        return cleanUrl;
    }

    @JvmOverloads
    fun serverUrl(primaryServer: String, backupServer: String? = null): EPLoginCredential {
        this.primaryServer = cleanBaseServerUrl(primaryServer);
        // A null backup stays null; any other value is cleaned the same way as the primary.
        this.backupServer = if (backupServer != null) cleanBaseServerUrl(backupServer) else backupServer;
        return this;
    }

    fun apiKeys(apiKey: EPOvkApi): EPLoginCredential {
        this.apiKey = apiKey;
        return this;
    }

    fun initMask(initMask: Long): EPLoginCredential {
        this.initMask = initMask;
        return this;
    }
    /**
     * Calling cache(mask) alone selects PREFERENCE, not the NONE that cacheType holds before any
     * call.
     */
    @JvmOverloads
    fun cache(
        cacheInitMask: Long,
        cacheType: InitManager.InitCache = InitManager.InitCache.PREFERENCE
    ): EPLoginCredential {
        this.cacheInitMask = cacheInitMask;
        this.cacheType = cacheType
        return this;
    }

    /**
     * Retrieve the query with the default values of the login such as apiKey and applicationId
     */
    val defaultQuery: String
        get() {
            // Stays empty without an apiKey; otherwise it ends in "&" so subclasses can append
            // their own pairs directly, e.g. "apiKey=K&applicationId=A&userId=u".
            var result = "";
            apiKey?.apply {
                result = "apiKey=${this.apiKey}&applicationId=${appId}&";
            }
            return result;
        }

    @Throws(IllegalArgumentException::class)
    open fun validate() {
        // Both checks only log through EPOS.log.e and then return normally, so an invalid
        // credential is not rejected here.
        if (primaryServer.isEmpty())
            EPOS.log.e("Login", "primaryServer cannot be empty");
        if (initMask == 0L)
            EPOS.log.e("Login", "initMask cannot be empty. Use [InitManager.DefaultInitMask] or create custom");
    }

    /**
     * Login with a user identifier and a password
     */
    data class UserIdPassword(val userId: String, val userPassword: String) :
        EPLoginCredential() {

        override val query: String
            get() {
                // userId goes through encodeUtf8 while the password goes through encodeUri.
                return "${defaultQuery}userId=${userId.encodeUtf8()}&userPassword=${
                    userPassword.encodeUri()
                }";
            }
        override val loginType: InitManager.LoginType
            get() = InitManager.LoginType.USER_ID_PASSWORD;

        /**
         * super runs first, so the server and mask errors are logged before the field check.
         */
        override fun validate() {
            super.validate();
            if (userId.isEmpty() || userPassword.isEmpty())
                EPOS.log.e("Login", "userId or password cannot be empty");
        }
    }

    /**
     * Login with a user identifier and a sso token
     */
    data class UserIdSsoToken(val userId: String, val ssoToken: String) : EPLoginCredential() {
        override val query: String
            get() {
                return "${defaultQuery}userId=${userId.encodeUtf8()}&ssoToken=${ssoToken.encodeUtf8()}";
            }
        override val loginType: InitManager.LoginType
            get() = InitManager.LoginType.USER_ID_SSO_TOKEN;

        override fun validate() {
            super.validate();
            if (userId.isEmpty() || ssoToken.isEmpty())
                EPOS.log.e("Login", "userId or ssoToken cannot be empty");
        }
    }

    /**
     * Login with access token
     */
    data class AccessToken(val accessToken: String) : EPLoginCredential() {
        override val query: String
            get() {
                // The token is inserted as it is, without encoding.
                return "${defaultQuery}accessToken=${accessToken}";
            }
        override val loginType: InitManager.LoginType
            get() = InitManager.LoginType.ACCESS_TOKEN;

        override fun validate() {
            super.validate();
            if (accessToken.isEmpty())
                EPOS.log.e("Login", "accessToken cannot be empty");
        }
    }

    /**
     * Login with json web token
     */
    data class Jwt(val jwt: String) : EPLoginCredential() {

        /**
         * The jwt is appended without encoding, the same way as the access token.
         */
        override val query: String
            get() = "${defaultQuery}jwt=${jwt}";
        override val loginType: InitManager.LoginType
            get() = InitManager.LoginType.JWT;

        override fun validate() {
            super.validate();
            if (jwt.isEmpty())
                EPOS.log.e("Login", "jwt cannot be empty");
        }
    }

    /**
     * Used to manually manage authentication. More headers can be added.
     */
    data class AuthHeaders(val headers: Map<String, String>) : EPLoginCredential() {
        /**
         * Returns empty, so defaultQuery and the api key are left out; the headers are only held
         * in the data class.
         */
        override val query: String
            get() = "";

        override val loginType: InitManager.LoginType
            get() = InitManager.LoginType.NONE;
    }
    /**
     * Has no validate override, so only the base server and mask checks apply to it.
     */
    data class DemoLogin(val login:String):EPLoginCredential(){
        override val query: String
            get() = ""
        override val loginType: InitManager.LoginType
            get() = InitManager.LoginType.DEMO

    }

    /**
     * Used to manually manage authentication
     */
    data class OAuth(val token: String) : EPLoginCredential() {
        /**
         * Has the same empty query and NONE login type as AuthHeaders, so only the class and its
         * token field tell the two apart.
         */
        override val query: String
            get() = "";

        override val loginType: InitManager.LoginType
            get() = InitManager.LoginType.NONE;

    }
}
