/*
 * Starts an account login through InitManager in one of two ways: directly with a login and
 * password, or by first getting an SSO access token from SSOTokenManager and then logging in with
 * that token. Both paths build credentials with LoginManager's init and cache masks and attach an
 * API key from the companion's apiKeyDelegate for three known server URLs. Each path registers an
 * InitListener before startLogin. The token path wraps the caller's listener so that the wrapper
 * is unregistered on success or error, and it clears the stored tokens for that server and login
 * on any failure.
 */
package com.lorvivik.connexoon.sso

import android.util.Log

import com.drarefen.epos.listeners.InitListener
import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EPOvkApi
import com.drarefen.epos.models.local.EPLoginCredential
import com.lorvivik.connexoon.manager.LoginManager

class SSOLoginManager {

    /**
     * startLogin picks one of these keys by matching the server URL.
     */
    interface SSOApiKeyDelegate {
        val prodApiKey : EPOvkApi
        val preprodApiKey : EPOvkApi
        val recetteApiKey : EPOvkApi
    }

    companion object {
        /**
         * One shared instance is created on first access; lazy's default mode synchronizes that
         * creation.
         */
        val instance: SSOLoginManager by lazy {
            SSOLoginManager()
        }

        /**
         * While this is null, both login paths log an error and continue without any API key.
         */
        var apiKeyDelegate : SSOApiKeyDelegate? = null
    }

    /**
     * Start login process using login and password
     * @param serverUrl : server to log in to
     * @param login : user login
     * @param password : user password
     * @param loginManagerListener initialization listener
     */
    fun startLogin(serverUrl : String, login : String, password: String, loginManagerListener: InitListener) {
        // The listener is registered before startLogin so that it receives the progress and result
        // callbacks of this attempt.
        InitManager.getInstance().registerListener(loginManagerListener)
        val credentials = EPLoginCredential.UserIdPassword(login, password).serverUrl(serverUrl)
            .initMask(LoginManager.instance.initMask)
            .cache(
                LoginManager.instance.cacheInitMask,
                InitManager.InitCache.PREFERENCE
            )

        apiKeyDelegate?.let { item ->
            when (serverUrl) {
                "https://ha101-1.overkiz.com" -> {
                    credentials.apiKeys(item.prodApiKey)
                }
                "https://ha102-1.overkiz.com" -> {
                    credentials.apiKeys(item.preprodApiKey)
                }
                "https://std5-1.overkiz.com" -> {
                    credentials.apiKeys(item.recetteApiKey)
                }
            }
        } ?: run {
            Log.e("SSOLogin", "No API KEYS")
        }

        InitManager.getInstance().startLogin(credentials)
    }

    /**
     * Retrieve SSO tokens for the given credentials, then log in with the resulting access token
     * @param serverUrl : server to log in to
     * @param login : user login
     * @param password : user password
     * @param ssoEnvironment : SSO environment to use
     * @param loginListener : decides whether the login proceeds once the token is available
     * @param loginManagerListener initialization listener
     */
    fun startLogin(serverUrl : String, login : String, password: String, ssoEnvironment: SSOEnvironment, loginListener: LoginManager.LoginListener, loginManagerListener: InitListener) {
        // Success and error unregister this wrapper before forwarding, so a later login does not
        // reach it. Error also drops the tokens stored for this server and login.
        val initManageListener = object : InitListener {

            override fun onInitSuccess() {
                InitManager.getInstance().unregisterListener(this)
                loginManagerListener.onInitSuccess()
            }

            override fun onInitError(error: InitManager.InitError, epError: EPError?) {
                SSOTokenManager.instance.clearTokensForLogin(serverUrl, login)
                InitManager.getInstance().unregisterListener(this)
                loginManagerListener.onInitError(error, epError)
            }

            // Ready and progress callbacks only forward, so the wrapper stays registered.
            override fun onReadyToLaunch() {
                loginManagerListener.onReadyToLaunch()
            }

            override fun onProgress(initMask: InitManager.AppInitMask) {
                loginManagerListener.onProgress(initMask)
            }

        }
        val sso = object : SSOTokenManager.SSOTokenManagerListener {
            // A token failure never reaches InitManager, so it is reported with a null EPError.
            override fun onTokenInitError(error: InitManager.InitError) {
                SSOTokenManager.instance.clearTokensForLogin(serverUrl, login)
                loginManagerListener.onInitError(error, null)
            }

            // These serverUrl and login parameters shadow the outer ones, so the server URL given
            // by the token manager is used for the credentials and the key choice.
            override fun onTokenStartLogin(serverUrl : String, login : String, accessToken : String) {
                InitManager.getInstance().registerListener(initManageListener)
                val credentials = EPLoginCredential.AccessToken(accessToken).serverUrl(serverUrl)
                    .initMask(LoginManager.instance.initMask)
                    .cache(
                        LoginManager.instance.cacheInitMask,
                        InitManager.InitCache.PREFERENCE
                    )

                apiKeyDelegate?.let { item ->
                    when (serverUrl) {
                        "https://ha101-1.overkiz.com" -> {
                            credentials.apiKeys(item.prodApiKey)
                        }
                        "https://ha102-1.overkiz.com" -> {
                            credentials.apiKeys(item.preprodApiKey)
                        }
                        "https://std5-1.overkiz.com" -> {
                            credentials.apiKeys(item.recetteApiKey)
                        }
                    }
                } ?: run {
                    Log.e("SSOLogin", "No API KEYS")
                }

                // If proceedWithLogin returns false, the token is fetched but no login is started,
                // and the wrapper listener is unregistered.
                if(loginListener.proceedWithLogin())
                    InitManager.getInstance().startLogin(credentials)
                else
                    InitManager.getInstance().unregisterListener(initManageListener)
            }
        }

        // The listener is handed to the token manager before prepareForLogin starts the token
        // step.
        SSOTokenManager.instance.init(SSOPreferenceManager.instance, sso)
        SSOTokenManager.instance.prepareForLogin(serverUrl, login, password, ssoEnvironment)
    }

    /**
     * Drops the stored SSO tokens for one server and login, as the failure paths above do.
     */
    fun clearTokensForLogin(serverUrl : String, login : String) {
        SSOTokenManager.instance.clearTokensForLogin(serverUrl, login)
    }
}
