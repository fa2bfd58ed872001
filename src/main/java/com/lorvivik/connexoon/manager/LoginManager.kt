/*
 * Runs one login attempt and reports one outcome to a LoginListener. startLogin stores the
 * listener and demo flag, saves the credentials and server, and resets the app's managers. It then
 * either starts a demo login through InitManager or hands the credentials to SSOLoginManager, with
 * this object as the callback. The InitListener callbacks follow. onInitError reports failure at
 * once. onReadyToLaunch checks the gateway, prepares condition groups and the MyFox SDK, then
 * starts ConfigManager with this object as listener, and onSuccess reports success after a delay.
 * The construction-time init block fixes both data masks from Connexoon.APP_TYPE.
 */
package com.lorvivik.connexoon.manager

import android.app.Application
import android.os.Handler
import android.util.Log
import android.util.Patterns
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.Device
import com.drarefen.epos.listeners.InitListener
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPSecretsManager
import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.manager.SessionManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.Protocol
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.ConnexoonServer
import com.lorvivik.connexoon.conditionGroups.LocalConditionGroupManager
import com.lorvivik.connexoon.config.ConfigManager
import com.lorvivik.connexoon.sso.SSOEnvironment
import com.lorvivik.connexoon.sso.SSOLoginManager
import com.lorvivik.connexoon.sso.SSOPreferenceManager

class LoginManager : ConnexoonManager(), InitListener,
    ConfigManager.ConfigInitializedListener {

    /**
     * Resets the state of the last attempt. Removing all handler callbacks also drops a success
     * report that onSuccess posted and that has not run yet, so a cleared manager does not reset
     * notifications or report late.
     */
    override fun clear() {
        mListener = null
        isLastDemoLogin = false
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun initialize() {
    }

    /**
     * onLoginFinished is called with success true and both errors null, or with success false and
     * an EPError, an InitError or both. applicationForMyfox is read in onReadyToLaunch, and a null
     * value skips the MyFox SDK registration.
     */
    interface LoginListener {
        fun onLoginFinished(success: Boolean,error: EPError?, initError: InitManager.InitError?)
        fun proceedWithLocalInit(): Boolean
        fun proceedWithLogin(): Boolean
        val applicationForMyfox: Application?
    }

    /**
     * Set by each startLogin and read in onReadyToLaunch, so demo logins skip the local condition
     * group setup.
     */
    private var isLastDemoLogin = false
    /**
     * Only the listener from the latest startLogin hears the result, because a new call replaces
     * the old one.
     */
    private var mListener: LoginListener? = null
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * first access to instance must happen on a thread that has a Looper.
     */
    private val mHandler = Handler()
    /**
     * Both masks are set once in the init block as a bitwise OR of AppInitMask ids for the current
     * app type.
     */
    val initMask: Long
    val cacheInitMask: Long

    /**
     * The order matters here: credentials are saved and managers are cleared before the demo mode
     * is set and before any login request starts.
     */
    fun startLogin(login: String, password: String, listener: LoginListener, isDemo: Boolean = false) {
        mListener = listener
        isLastDemoLogin = isDemo
        var mLogin = login
        if(login.isNotEmpty()) {
            if (Patterns.EMAIL_ADDRESS.matcher(login).matches()){
                mLogin = mLogin.lowercase()
            }
        }
        LocalPreferenceManager.instance.setLogin(mLogin,password)
        Connexoon.isExpired = false
        Connexoon.clearManagers()
        Connexoon.setDemoMode(isDemo)
        EPSecretsManager.SCOPE_NAME = "Google.smarthome"
        SSOPreferenceManager.instance.init(Connexoon.CONTEXT)
        // A saved server replaces the server list with a one-entry array. Index 0 is then saved
        // back, so on the first run the default first server is stored. This step needs serverUrl
        // to be non-empty.
        if(LocalPreferenceManager.instance.selectedServer != null) {
            Connexoon.serverUrl = arrayOf(LocalPreferenceManager.instance.selectedServer)
        }
        LocalPreferenceManager.instance.selectedServer = Connexoon.serverUrl[0]
        // Only the demo path registers this object with InitManager here. On the other path this
        // object goes to SSOLoginManager as the callback.
        if (isDemo) {
            InitManager.getInstance().registerListener(this)
            InitManager.getInstance().startDemoLogin("demo")
        } else {
            Connexoon.CurrentLogin = mLogin
            // The server chosen above decides which token endpoint, client id and secret are used,
            // production or development.
            val isProdServer = ConnexoonServer.isProdServer(Connexoon.serverUrl[0])
            /* SSO */
            val prodUrl = "https://accounts.example/oauth/oauth/v2/token"
            val devUrl = "https://accounts.ppr.example/oauth/oauth/v2/token"
            val authserver: String = if (isProdServer) prodUrl else devUrl
            val prodClientId = "YOUR_PROD_CLIENT_ID"
            val devClientId = "YOUR_DEV_CLIENT_ID"
            val clientId: String = if (isProdServer) prodClientId else devClientId
            val prodClientSecret = "YOUR_PROD_CLIENT_SECRET"
            val devClientSecret = "YOUR_DEV_CLIENT_SECRET"
            val clientSecret: String = if (isProdServer) prodClientSecret else devClientSecret

            // When SSO is active for the server, SSOLoginManager also gets the caller's listener
            // and an SSOEnvironment. Otherwise it gets only the credentials and this object.
            if (LocalPreferenceManager.instance.isSSOActive(Connexoon.serverUrl[0])) {
                SSOLoginManager.instance.startLogin(Connexoon.serverUrl[0], mLogin,password,
                    SSOEnvironment(authserver, clientId, clientSecret),
                    listener, this)
            } else {
                SSOLoginManager.instance.startLogin(Connexoon.serverUrl[0], mLogin, password,
                    this)
            }
        }
    }

    /**
     * Logs a banner, then forwards the result if a listener is set, and does nothing after clear.
     * The listener is kept, so a second callback would notify it again.
     */
    private fun notifyFinished(success: Boolean, error: EPError?, errorCode: InitManager.InitError?) {
        var title  = "+----------------------------------------------------------------------------------+\n"
        title += "                                                                  |                               notify finish                                      |\n"
        title += "                                                                  +----------------------------------------------------------------------------------+"
        Log.d("Login", title)
        if (mListener != null) {
            mListener!!.onLoginFinished(success, error, errorCode)
        }
    }

    /**
     * The user id is set even on failure. Unregistering stops later InitManager events from
     * reaching this attempt. Both error values are passed through unchanged.
     */
    override fun onInitError(error: InitManager.InitError?, epError: EPError?) {
        SessionManager.getInstance().setUserId(LocalPreferenceManager.instance.login)
        InitManager.getInstance().unregisterListener(this)
        notifyFinished(error = epError, success = false, errorCode = error)
    }

    override fun onReadyToLaunch() {
        var title  = "+----------------------------------------------------------------------------------+\n"
        title += "                                                                  |                               onReadyToLaunch                                    |\n"
        title += "                                                                  +----------------------------------------------------------------------------------+"
        Log.d("Login", title)
        // The compatibility check runs only when Connexoon.checkAppCompat is on and the agent is
        // online. An incompatible gateway returns before ConfigManager starts, so no success
        // follows on this path.
        if (Connexoon.checkAppCompat && !EPOSAgent.isOffLine) {
            if (!FeaturesManagerConnexoonManager.instance.isGatewayCompatibleWithApp(Connexoon.BOX_TYPE)) {
                notifyFinished(success = false, error = EPError(FAILURE_TYPE_INCOMPATIBLE_GATEWAY, "Restricted gateway"), errorCode = null)
                return
            }
        }
        // Demo sessions skip the local condition groups and their default triggers.
        if (!isLastDemoLogin) {
            LocalConditionGroupManager.instance.initialize()
            LocalConditionGroupManager.instance.createDefaultTriggers(true)
        }
        // Init MyFox agent
        if (!EPOSAgent.isOffLine && Connexoon.APP_TYPE !== Connexoon.Type.TERRACE) {
            var foxDevice: Device? = null
            for (device in DeviceManager.getInstance().devices) {
                if (device.isProtocol(Protocol.MYFOX)) {
                    foxDevice = device
                    break
                }
            }
            if (foxDevice != null) {
                TMyFoxManager.instance.initialize()
                val application: Application? = mListener?.applicationForMyfox
                // The SDK is registered only when the listener supplies an Application.
                if (application != null) {
                    TMyFoxManager.instance.init(application)
                }
            }
        }
        SessionManager.getInstance().setUserId(LocalPreferenceManager.instance.login)
        // ConfigManager is cleared, then this object is registered before initialize runs, so
        // callbacks raised by initialize reach this object.
        ConfigManager.getInstance().clear();
        ConfigManager.getInstance().registerListener(this);
        ConfigManager.getInstance().initialize()
    }

    /**
     * Progress updates are ignored.
     */
    override fun onProgress(initMask: InitManager.AppInitMask) {}
    /**
     * The success report waits 500 ms on the handler. It first resets
     * LocalInteractiveNotificationManager, then notifies. A clear() within those 500 ms cancels
     * both.
     */
    override fun onSuccess() {
        mHandler.postDelayed({
            LocalInteractiveNotificationManager.getInstance().clear();
            LocalInteractiveNotificationManager.getInstance().initialize();
            notifyFinished(success = true, error = null, errorCode = null)
        },  500)
    }

    /**
     * Sets the user id and logs only. It reports nothing to the listener.
     */
    override fun onInitSuccess() {
        SessionManager.getInstance().setUserId(LocalPreferenceManager.instance.login)
        var title  = "+----------------------------------------------------------------------------------+\n"
        title += "                                                                  |                               onInitSuccess                                      |\n"
        title += "                                                                  +----------------------------------------------------------------------------------+"
        Log.d("Login", title)
    }

    /**
     * The first access to instance builds the manager and runs the init block, which reads
     * Connexoon.APP_TYPE. That value must be set before the first access.
     */
    companion object {
        @JvmStatic
        val instance: LoginManager by lazy { LoginManager() }
        /**
         * Used as the EPError type when onReadyToLaunch rejects the gateway.
         */
        const val FAILURE_TYPE_INCOMPATIBLE_GATEWAY: String = "INCOMPATIBLE-TYPE"
        const val ERROR_RESTRICTED_GATEWAY: String = "RESTRICTED_GATEWAY"
    }

    init {
        // ACCESS gets the base set of flags. TERRACE adds ScheduledActionGroup and Trigger, and
        // WINDOW adds CalendarDay and CalendarRule on top of TERRACE. Unknown falls back to
        // InitManager.DefaultInitMask().
        initMask = when (Connexoon.APP_TYPE) {
            Connexoon.Type.ACCESS -> {
                    InitManager.AppInitMask.EndUser.id or
                    InitManager.AppInitMask.Setup.id or
                    InitManager.AppInitMask.ActionGroup.id or
                    InitManager.AppInitMask.History.id or
                    InitManager.AppInitMask.UserPreferences.id or
                    InitManager.AppInitMask.InteractiveNotification.id or
                    InitManager.AppInitMask.InteractiveNotificationHistory.id or
                    InitManager.AppInitMask.SetupOption.id or
                    InitManager.AppInitMask.SetupQuota.id or
                    InitManager.AppInitMask.ConditionGroup.id or
                    InitManager.AppInitMask.Gateways.id or
                    InitManager.AppInitMask.GatewayVersion.id or
                    InitManager.AppInitMask.DawnTime.id or
                    InitManager.AppInitMask.DuskTime.id or
                    InitManager.AppInitMask.Secrets.id
            }
            Connexoon.Type.TERRACE -> {
                    InitManager.AppInitMask.EndUser.id or
                    InitManager.AppInitMask.Setup.id or
                    InitManager.AppInitMask.ActionGroup.id or
                    InitManager.AppInitMask.History.id or
                    InitManager.AppInitMask.ScheduledActionGroup.id or
                    InitManager.AppInitMask.Trigger.id or
                    InitManager.AppInitMask.UserPreferences.id or
                    InitManager.AppInitMask.InteractiveNotification.id or
                    InitManager.AppInitMask.InteractiveNotificationHistory.id or
                    InitManager.AppInitMask.SetupOption.id or
                    InitManager.AppInitMask.SetupQuota.id or
                    InitManager.AppInitMask.ConditionGroup.id or
                    InitManager.AppInitMask.Gateways.id or
                    InitManager.AppInitMask.GatewayVersion.id or
                    InitManager.AppInitMask.DawnTime.id or
                    InitManager.AppInitMask.DuskTime.id or
                    InitManager.AppInitMask.Secrets.id
            }
            Connexoon.Type.WINDOW -> {
                    InitManager.AppInitMask.EndUser.id or
                    InitManager.AppInitMask.Setup.id or
                    InitManager.AppInitMask.ActionGroup.id or
                    InitManager.AppInitMask.History.id or
                    InitManager.AppInitMask.ScheduledActionGroup.id or
                    InitManager.AppInitMask.Trigger.id or
                    InitManager.AppInitMask.UserPreferences.id or
                    InitManager.AppInitMask.InteractiveNotification.id or
                    InitManager.AppInitMask.InteractiveNotificationHistory.id or
                    InitManager.AppInitMask.SetupOption.id or
                    InitManager.AppInitMask.SetupQuota.id or
                    InitManager.AppInitMask.ConditionGroup.id or
                    InitManager.AppInitMask.CalendarDay.id or
                    InitManager.AppInitMask.CalendarRule.id or
                    InitManager.AppInitMask.Gateways.id or
                    InitManager.AppInitMask.GatewayVersion.id or
                    InitManager.AppInitMask.DawnTime.id or
                    InitManager.AppInitMask.DuskTime.id or
                    InitManager.AppInitMask.Secrets.id
            }
            Connexoon.Type.unknown -> {
                InitManager.DefaultInitMask()
            }
        }
        // cacheInitMask is a smaller subset of initMask. ACCESS uses four flags, and TERRACE and
        // WINDOW share the same five, adding Trigger. Unknown again uses the default mask.
        cacheInitMask = when (Connexoon.APP_TYPE) {
            Connexoon.Type.ACCESS -> {
                InitManager.AppInitMask.Setup.id or
                        InitManager.AppInitMask.ActionGroup.id or
                        InitManager.AppInitMask.UserPreferences.id or
                        InitManager.AppInitMask.GatewayVersion.id
            }
            Connexoon.Type.TERRACE -> {
                InitManager.AppInitMask.Setup.id or
                        InitManager.AppInitMask.ActionGroup.id or
                        InitManager.AppInitMask.Trigger.id or
                        InitManager.AppInitMask.UserPreferences.id or
                        InitManager.AppInitMask.GatewayVersion.id
            }
            Connexoon.Type.WINDOW -> {
                InitManager.AppInitMask.Setup.id or
                        InitManager.AppInitMask.ActionGroup.id or
                        InitManager.AppInitMask.Trigger.id or
                        InitManager.AppInitMask.UserPreferences.id or
                        InitManager.AppInitMask.GatewayVersion.id
            }
            Connexoon.Type.unknown -> {
                InitManager.DefaultInitMask()
            }
        }
    }
}
