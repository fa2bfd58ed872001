package com.drarefen.epos.manager

import android.os.Handler
import android.os.Looper
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.extension.request
import com.drarefen.epos.init.EposScope
import com.drarefen.epos.init.features.ActionGroupFeature
import com.drarefen.epos.init.features.CalendarDayFeature
import com.drarefen.epos.init.features.CalendarRuleFeature
import com.drarefen.epos.init.features.ConditionGroupFeature
import com.drarefen.epos.init.features.EndUserFeature
import com.drarefen.epos.init.features.GatewayFeature
import com.drarefen.epos.init.features.HistoryFeature
import com.drarefen.epos.init.features.InitFeature
import com.drarefen.epos.init.features.InteractiveNotificationFeature
import com.drarefen.epos.init.features.ScheduledActionGroupFeature
import com.drarefen.epos.init.features.SecretsFeature
import com.drarefen.epos.init.features.SetupFeature
import com.drarefen.epos.init.features.SetupTriggerFeature
import com.drarefen.epos.init.features.UserPreferenceFeature
import com.drarefen.epos.listeners.InitListener
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.local.EPLoginCredential
import com.drarefen.epos.provider.auth.EPAuthenticatorRequest
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.init.EPInitCacheManager
import com.drarefen.epos.requests.init.EPInitCacheRequester
import com.drarefen.epos.requests.init.EPInitMask
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Logs in and loads what the init mask asks for.
 *
 * The listeners hear, on the main thread: onProgress for each part loaded, onReadyToLaunch once the
 * app can show the setup (after the cached parts when there is a cache, else after every part),
 * then onInitSuccess when every part is loaded; or onInitError.
 */
class InitManager private constructor() {

    enum class LoginType {
        USER_ID_PASSWORD, USER_ID_SSO_TOKEN, ACCESS_TOKEN, JWT, NONE, DEMO
    }

    enum class InitCache {
        NONE, PREFERENCE
    }

    /**
     * What the app asks to load at login, one bit each.
     */
    enum class AppInitMask(val id: Long) {
        EndUser(1L shl 0),
        Setup(1L shl 1),
        ActionGroup(1L shl 2),
        History(1L shl 3),
        ScheduledActionGroup(1L shl 4),
        Trigger(1L shl 5),
        UserPreferences(1L shl 6),
        InteractiveNotification(1L shl 7),
        InteractiveNotificationHistory(1L shl 8),
        SetupOption(1L shl 9),
        SetupQuota(1L shl 10),
        ConditionGroup(1L shl 11),
        CalendarDay(1L shl 12),
        CalendarRule(1L shl 13),
        Gateways(1L shl 14),
        GatewayVersion(1L shl 15),
        DawnTime(1L shl 16),
        DuskTime(1L shl 17),
        Secrets(1L shl 18),
        PartnerOffers(1L shl 19)
    }

    /**
     * Why a login failed; errorCustomMessage carries the server's message in errorValue.
     */
    enum class InitError {
        errorBadCredentials,
        errorNotAuthenticated,
        errorProductNotActivated,
        errorCustomMessage,
        errorPairingMode,
        errorServer,
        errorAccountLock,
        errorServerDown;

        var errorValue: String? = null
            internal set
    }

    private val listeners = CopyOnWriteArraySet<InitListener>()
    private var job: Job? = null

    /**
     * The parts the app loads at all; a login loads those of its credential that are in it.
     */
    @Volatile
    private var initMask: Long = DefaultInitMask()

    @Volatile
    var cacheType: InitCache = InitCache.NONE
        private set

    fun setInitMask(initMask: Long) {
        this.initMask = initMask
    }

    fun setCacheType(cacheType: InitCache) {
        this.cacheType = cacheType
    }

    fun registerListener(listener: InitListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: InitListener) {
        listeners.remove(listener)
    }

    /**
     * Logs in with the credential, then loads the parts of its init mask that the app's mask holds.
     * With a preference cache, the parts of its cache mask are kept, and read first at the next login.
     */
    fun startLogin(credentials: EPLoginCredential) {
        if (credentials is EPLoginCredential.DemoLogin) return startDemoLogin(credentials.login)
        credentials.validate()
        EPOSAgent.isOffLine = false
        val mask = credentials.initMask and initMask
        val cacheMask = if (credentials.cacheType == InitCache.PREFERENCE) credentials.cacheInitMask and mask else 0L
        setCacheType(credentials.cacheType)
        EPInitCacheRequester.getInstance().setInitMaskForCache(EPInitMask.entries.map { it.initMask }.filter { it and cacheMask != 0L })
        EPInitCacheManager.instance.fileName = cacheFileName(credentials)
        val loggedIn = {
            EPOSAgent.initializeManagers()
            PollManager.getInstance().apply {
                setRegistrationId("")
                startPolling()
            }
            load(mask, cacheMask.takeIf { EPInitCacheManager.instance.isCacheAvailable(EPInitCacheManager.instance.fileName) } ?: 0L)
        }
        val id = EPAuthenticatorRequest.login(credentials, true)
        // 0: the credential travels in headers, and no login request was sent.
        if (id == 0) loggedIn() else id.request(
            success = { loggedIn() },
            error = { type, error -> notifyError(toInitError(type, error), error) }
        )
    }

    /**
     * Runs offline on the demo files (the app's assets epos/<name>.json) of the app's mask.
     */
    fun startDemoLogin(login: String) {
        EPOSAgent.isOffLine = true
        setCacheType(InitCache.NONE)
        EPOSAgent.initializeManagers()
        job = EposScope.launch {
            features(initMask).forEach { feature ->
                feature.loadLocal(InitParserManager.getInstance())
                notifyProgress(feature)
            }
            post { onReadyToLaunch() }
            post { onInitSuccess() }
        }
    }

    /**
     * One cache file per server and user (per server and kind of login when the user is not known).
     */
    private fun cacheFileName(credentials: EPLoginCredential): String {
        val user = when (credentials) {
            is EPLoginCredential.UserIdPassword -> credentials.userId
            is EPLoginCredential.UserIdSsoToken -> credentials.userId
            else -> credentials.loginType.name
        }
        return "epos_init_" + Integer.toHexString("${credentials.primaryServer} $user".hashCode())
    }

    private fun load(mask: Long, cachedMask: Long) {
        val parser = InitParserManager.getInstance()
        job = EposScope.launch {
            try {
                val features = features(mask)
                val cached = features.filter { feature -> feature.initMask.any { it.initMask and cachedMask != 0L } }
                cached.forEach { it.loadLocal(parser) }
                if (cached.isNotEmpty()) post { onReadyToLaunch() }
                features.forEach { feature ->
                    feature.loadRemote(parser)
                    notifyProgress(feature)
                }
                if (cached.isEmpty()) post { onReadyToLaunch() }
                post { onInitSuccess() }
            } catch (e: Exception) {
                notifyError(InitError.errorServer, EPError(InitError.errorServer.name, e.message))
            }
        }
    }

    private fun features(mask: Long): List<InitFeature> {
        fun has(part: AppInitMask) = mask and part.id != 0L
        return buildList {
            if (has(AppInitMask.Gateways)) add(GatewayFeature(false, false, false, has(AppInitMask.GatewayVersion), has(AppInitMask.PartnerOffers)))
            if (has(AppInitMask.Setup)) add(SetupFeature(has(AppInitMask.DawnTime), has(AppInitMask.DuskTime)))
            if (has(AppInitMask.EndUser)) add(EndUserFeature(has(AppInitMask.SetupOption), has(AppInitMask.SetupQuota)))
            if (has(AppInitMask.ActionGroup)) add(ActionGroupFeature())
            if (has(AppInitMask.ScheduledActionGroup)) add(ScheduledActionGroupFeature())
            if (has(AppInitMask.Trigger)) add(SetupTriggerFeature())
            if (has(AppInitMask.ConditionGroup)) add(ConditionGroupFeature())
            if (has(AppInitMask.UserPreferences)) add(UserPreferenceFeature())
            if (has(AppInitMask.History)) add(HistoryFeature())
            if (has(AppInitMask.InteractiveNotification)) add(InteractiveNotificationFeature(has(AppInitMask.InteractiveNotificationHistory)))
            if (has(AppInitMask.CalendarDay)) add(CalendarDayFeature())
            if (has(AppInitMask.CalendarRule)) add(CalendarRuleFeature())
            if (has(AppInitMask.Secrets) && EPSecretsManager.SCOPE_NAME.isNotEmpty()) add(SecretsFeature(EPSecretsManager.SCOPE_NAME))
        }
    }

    private fun notifyProgress(feature: InitFeature) = feature.initMask
        .mapNotNull { mask -> AppInitMask.entries.firstOrNull { it.id == mask.initMask } }
        .forEach { post { onProgress(it) } }

    private fun notifyError(error: InitError, epError: EPError?) = post { onInitError(error, epError) }

    private fun post(call: InitListener.() -> Unit) {
        Handler(Looper.getMainLooper()).post { listeners.forEach(call) }
    }

    /**
     * Stops a login under way and forgets the listeners and the cache settings; the app's mask stays.
     */
    fun clear() {
        job?.cancel()
        job = null
        listeners.clear()
        cacheType = InitCache.NONE
        EPInitCacheRequester.getInstance().clear()
    }

    companion object {
        private val instance = InitManager()

        @JvmStatic
        fun getInstance(): InitManager = instance

        /**
         * Everything there is to load.
         */
        @JvmStatic
        fun DefaultInitMask(): Long = AppInitMask.values().fold(0L) { mask, it -> mask or it.id }

        /**
         * The login error of a failed request, by the server's error code, then by the kind of failure.
         */
        internal fun toInitError(type: EPRequest.Error?, error: EPError): InitError = when (error.errorCode) {
            "AUTHENTICATION_ERROR", "BAD_CREDENTIALS" -> InitError.errorBadCredentials
            "TOO_MANY_ATTEMPTS", "ACCOUNT_LOCKED" -> InitError.errorAccountLock
            "PRODUCT_NOT_ACTIVATED" -> InitError.errorProductNotActivated
            "PAIRING_MODE" -> InitError.errorPairingMode
            "RESOURCE_ACCESS_DENIED" -> InitError.errorNotAuthenticated
            else -> when (type) {
                EPRequest.Error.authFailureError -> InitError.errorNotAuthenticated
                EPRequest.Error.serverError -> InitError.errorServerDown
                EPRequest.Error.noConnectionError, EPRequest.Error.timeoutError, EPRequest.Error.networkError -> InitError.errorServer
                else -> if (error.errorMessage.isNullOrEmpty()) InitError.errorServer
                else InitError.errorCustomMessage.apply { errorValue = error.errorMessage }
            }
        }
    }
}
