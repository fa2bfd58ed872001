/*
 * Runs the app's login and loading against a local CloudServer started before each test and
 * stopped after. Setup starts the agent, clears every manager, sets the app's init mask and
 * registers a listener that writes each callback into a list as a short string. Tests start a
 * login or a connection and then poll with await, which runs pending main-looper work until the
 * expected entry or value appears. After each test the managers and the request queue are cleared,
 * so state from one login does not leak into the next. Some tests go on to run action groups, read
 * the init cache, or map request errors to the app's error codes.
 */
package com.drarefen.epos.init

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.agent.startEpos
import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.request
import com.drarefen.epos.init.features.ActionGroupFeature
import com.drarefen.epos.init.features.SetupFeature
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.listeners.InitListener
import com.drarefen.epos.manager.ActionGroupManager
import com.drarefen.epos.manager.ConditionGroupManager
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPAccountManager
import com.drarefen.epos.manager.EPSecretsManager
import com.drarefen.epos.manager.EPSetupManager
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.manager.InitManager.AppInitMask
import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.manager.SetupTriggerManager
import com.drarefen.epos.manager.UiClassManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.local.EPLoginCredential
import com.drarefen.epos.provider.scheduledActionGroup.EPScheduledActionGroupRequest
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestManager
import com.drarefen.epos.requests.init.EPInitCacheRequester
import com.drarefen.epos.requests.init.EPInitMask
import com.lorvivik.connexoon_terrace.Initialiser
import com.lorvivik.connexoon_terrace.uiclass.CLight
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.cloud.CloudServer

/**
 * The app's login and load (InitManager with the Terrace masks), the connection flow (eposConnect),
 * the init cache and an action group run, against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner::class)
class InitTest {

    private lateinit var server: CloudServer
    /**
     * Thread-safe list, since callbacks may add to it while await reads it; its contents also
     * appear in await's timeout message.
     */
    private val calls = CopyOnWriteArrayList<String>()
    /**
     * Records each callback in arrival order: success, error with its type, ready, and the name of
     * each mask as it progresses.
     */
    private val listener = object : InitListener {
        override fun onInitSuccess() {
            calls += "success"
        }

        override fun onInitError(error: InitManager.InitError?, epError: EPError?) {
            calls += "error:$error"
        }

        override fun onReadyToLaunch() {
            calls += "ready"
        }

        override fun onProgress(initMask: AppInitMask) {
            calls += initMask.name
        }
    }

    @Before
    fun start() {
        server = CloudServer.start(0)
        RuntimeEnvironment.getApplication().startEpos {}
        // Managers are cleared after startEpos, then the mask and the listener are set, before any
        // login starts.
        EPOSAgent.clearManagers()
        InitManager.getInstance().setInitMask(APP_MASK)
        InitManager.getInstance().registerListener(listener)
    }

    @After
    fun stop() {
        EPOSAgent.clearManagers()
        EPRequestManager.getInstance().clear()
        server.stop()
    }

    /**
     * The login loads LOGIN_MASK and keeps the answers of CACHE_MASK in preferences; the
     * wrong-password test passes another password.
     */
    private fun login(password: String = PASSWORD) = InitManager.getInstance().startLogin(
        EPLoginCredential.UserIdPassword(USER, password).serverUrl(server.url()).initMask(LOGIN_MASK)
            .cache(CACHE_MASK, InitManager.InitCache.PREFERENCE)
    )

    /**
     * Polls until the block gives a value that is neither null nor false, running the main looper
     * first each round so posted callbacks are handled.
     */
    private fun <T> await(seconds: Long = 15, value: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            // A Boolean block returns only once it is true; any other value is returned as soon as
            // it is not null.
            value()?.takeIf { it != false }?.let { return it }
            Thread.sleep(10)
        }
        // On timeout the recorded calls go into the failure message to show how far the login got.
        throw AssertionError("no answer within $seconds s: $calls")
    }

    @Test
    fun `the app's login loads the parts of both masks into the managers, then is ready, then done`() {
        EPSecretsManager.SCOPE_NAME = "Google.smarthome"
        login()
        await { "success" in calls }

        // ready is reported before success.
        assertTrue(calls.indexOf("ready") < calls.indexOf("success"))
        assertTrue(calls.containsAll(listOf("Setup", "Gateways", "EndUser", "ActionGroup", "Trigger", "ConditionGroup")))
        // Secrets are in the login's mask but not in the app's.
        assertFalse("Secrets" in calls)
        assertEquals("1234-5678-9012", GatewayManager.getInstance().currentGateWay?.gateWayId)
        // Seven devices in the setup.
        assertEquals(7, DeviceManager.getInstance().devices.size)
        assertEquals(listOf("Evening", "Sunny lunch"), ActionGroupManager.getInstance().actionGroups.map { it.actionGroupName })
        assertEquals(USER, EPAccountManager.getInstance().endUser?.userId)
        assertFalse(GatewayManager.getInstance().currentGateWay?.gatewayVersion.isNullOrEmpty())
        // Dawn and dusk of the setup's place (5.72° E): the sun is highest halfway, near 12:00 UTC less 5.72 / 15 h.
        val sun = EPSetupManager.getInstance()
        // The mean of dawn and dusk in ms, taken modulo one day (86,400,000 ms) and divided by
        // 3,600,000, gives the hour: about 11.62, allowed to differ by 0.3.
        assertEquals(12 - 5.72 / 15, (sun.dawnTime + sun.duskTime) / 2 % 86_400_000 / 3_600_000.0, 0.3)
        // The setup has no triggers and no condition groups.
        assertTrue(SetupTriggerManager.getInstance().triggers.isEmpty() && ConditionGroupManager.getInstance().conditions.isEmpty())
    }

    @Test
    fun `a bad password ends in a bad credentials error`() {
        login("wrong")
        await { calls.isNotEmpty() }
        // A bad password gives a single bad credentials error and nothing else.
        assertEquals(listOf("error:errorBadCredentials"), calls)
    }

    @Test
    fun `eposConnect logs in, is ready, loads each feature, then succeeds`() {
        val results = CopyOnWriteArrayList<InitResult>()
        val connection = buildConnection {
            serverUrl = server.url()
            userIdPassword(USER, PASSWORD)
            // Setup is loaded with its dawn time; action groups are loaded and also kept in the
            // cache.
            install(SetupFeature) { dawnTime = true }
            install(ActionGroupFeature, cache = true)
        }
        eposConnect(connection) { results += it }
        // Waits for a final result, either success or error.
        await { results.any { it is InitResult.Success || it is InitResult.Error } }

        val kinds = results.map { it::class.simpleName }
        // One cache load comes before Ready, then two fetch loads and Success.
        assertEquals(listOf("FeatureCacheLoaded", "Ready", "FeatureFetchLoaded", "FeatureFetchLoaded", "Success"), kinds)
        assertEquals(7, DeviceManager.getInstance().allSetupDevices.size)

        // The action groups were kept in the cache: cleared, they come back from it alone.
        assertTrue(EPInitCacheRequester.getInstance().load("actionGroup")!!.toString(Charsets.UTF_8).contains("Evening"))
        ActionGroupManager.getInstance().clear()
        // loadLocal is suspending, so it is run blocking; it rebuilds both groups from the cache
        // alone.
        runBlocking { ActionGroupFeature().loadLocal(InitParserManager.getInstance()) }
        assertEquals(2, ActionGroupManager.getInstance().actionGroups.size)
    }

    @Test
    fun `a started action group changes its devices and ends executing`() {
        login()
        await { "success" in calls }
        val polled = CopyOnWriteArrayList<String>()
        PollManager.getInstance().registerEventListener(object : EventListener {
            override fun onEventReceived(event: Event) {}
            override fun onEventReceived(eventPoll: EventPoll) {
                polled += eventPoll.eventName
            }
        })
        // Counts rounds so a probe event is queued on round 0 and every 25th round after, until
        // polling brings one back.
        var tries = 0
        // Receiving the probe shows event polling works before the action group is started.
        await { if (tries++ % 25 == 0) server.queueEvent(JSONObject().put("name", "ProbeEvent")); "ProbeEvent" in polled }

        val lights = DeviceManager.getInstance().getDeviceByUrl("io://1234-5678-9012/9027351")!!
        // The lights start off.
        assertEquals("off", lights.getValueForDeviceStateName("core:OnOffState"))
        val evening = ActionGroupManager.getInstance().actionGroups.first { it.actionGroupName == "Evening" }.actionGroupOID!!
        ActionGroupManager.getInstance().startActionGroup(evening)

        await { lights.getValueForDeviceStateName("core:OnOffState") == "on" }
        // The run counts as over only once its execution state event was polled and the group is
        // no longer executing.
        await { "ExecutionStateChangedEvent" in polled && !ActionGroupManager.getInstance().isActionGroupExecuting(evening) }
        assertFalse(lights.isExecuting)
    }

    @Test
    fun `a refusal with a message gives that message, a server down is told so`() {
        // An unknown path answers with a message, read as a custom message error.
        InitManager.getInstance().startLogin(EPLoginCredential.UserIdPassword(USER, PASSWORD).serverUrl(server.url() + "/nowhere"))
        await { calls.isNotEmpty() }
        assertEquals(listOf("error:errorCustomMessage"), calls)
        // The message is stored on the errorCustomMessage value itself and starts with Unknown
        // path.
        assertTrue(InitManager.InitError.errorCustomMessage.errorValue!!.startsWith("Unknown path"))

        calls.clear()
        // A separate server that answers every path with 503 and a two-byte body.
        val down = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(503, 2); it.responseBody.use { body -> body.write("{}".toByteArray()) } }
            start()
        }
        InitManager.getInstance().startLogin(EPLoginCredential.UserIdPassword(USER, PASSWORD).serverUrl("http://127.0.0.1:${down.address.port}"))
        await { calls.isNotEmpty() }
        // Stopped only after the error has arrived.
        down.stop(0)
        assertEquals(listOf("error:errorServerDown"), calls)
    }

    @Test
    fun `an OAuth token or auth headers load the setup without a login, a demo login loads the demo`() {
        val token = "Bearer terrace-access-token-0001"
        // Demo, OAuth token and raw auth headers each load the setup without a user and password.
        for (credential in listOf(EPLoginCredential.DemoLogin("demo"), EPLoginCredential.OAuth(token), EPLoginCredential.AuthHeaders(mapOf("Authorization" to token)))) {
            // Each credential starts from empty managers, an empty request queue and an empty call
            // list, with the listener registered again.
            EPOSAgent.clearManagers()
            EPRequestManager.getInstance().clear()
            calls.clear()
            InitManager.getInstance().registerListener(listener)
            InitManager.getInstance().startLogin(credential.serverUrl(server.url()))
            await { "success" in calls || calls.any { it.startsWith("error") } }
            // The credential's text names which one failed.
            assertEquals(credential.toString(), "success", calls.last())
            assertTrue(DeviceManager.getInstance().devices.isNotEmpty())
            // Only the demo login runs offline.
            assertEquals(credential is EPLoginCredential.DemoLogin, EPOSAgent.isOffLine)
        }
    }

    @Test
    fun `the terrace UI classes hold the setup's lights, plug and screen`() {
        // The app's initialiser runs before the login, so the UI classes are built by its
        // factories.
        Initialiser.initEpos(RuntimeEnvironment.getApplication())
        login()
        await { "success" in calls }
        val classes = UiClassManager.getInstance().uiClasses
        assertEquals(listOf("ExteriorScreen", "Light", "OnOff"), classes.map { it.name })
        // The Light class holds two devices; a null place returns them all.
        assertEquals(2, (classes[1] as CLight).getDevicesByPlace(null as String?).size)
    }

    @Test
    fun `a demo ambiance runs its actions on the demo's devices`() {
        InitManager.getInstance().startDemoLogin("demo")
        await { "success" in calls }
        val lights = DeviceManager.getInstance().getDeviceByUrl("io://1234-5678-9012/9027351")!!
        assertEquals("off", lights.getValueForDeviceStateName("core:OnOffState"))
        ActionGroupManager.getInstance().startActionGroup(ActionGroupManager.getInstance().actionGroups.first { it.actionGroupName == "Evening" }.actionGroupOID!!)
        // In the demo the state is on right after the start, without waiting.
        assertEquals("on", lights.getValueForDeviceStateName("core:OnOffState"))
    }

    @Test
    fun `a delayed start is listed as scheduled, then runs`() {
        login()
        await { "success" in calls }
        val lights = DeviceManager.getInstance().getDeviceByUrl("io://1234-5678-9012/9027351")!!
        val evening = ActionGroupManager.getInstance().actionGroups.first { it.actionGroupName == "Evening" }.actionGroupOID!!
        var scheduled: String? = null
        // After the delayed start is accepted, the scheduled action groups are listed, and their
        // text is stored.
        ActionGroupManager.getInstance().startScheduleActionGroup(evening, 2).request(success = {
            EPScheduledActionGroupRequest.startGetScheduledActionGroups().request(success = { scheduled = it })
        })
        // The first scheduled entry is the Evening group.
        assertEquals(evening, JSONArray(await { scheduled }).getJSONObject(0).getString("actionGroupOID"))
        // The lights are still off while the start is only scheduled; they turn on later.
        assertEquals("off", lights.getValueForDeviceStateName("core:OnOffState"))
        await { lights.getValueForDeviceStateName("core:OnOffState") == "on" }
    }

    @Test
    fun `a failed login maps to the app's error codes`() {
        // Maps a request error type and an EPError with the given code and message to the app's
        // init error.
        fun error(type: EPRequest.Error?, code: String?, message: String? = null) = InitManager.toInitError(type, EPError(code, message))
        assertEquals(InitManager.InitError.errorBadCredentials, error(EPRequest.Error.authFailureError, "AUTHENTICATION_ERROR"))
        // An auth failure with no code means not authenticated rather than bad credentials.
        assertEquals(InitManager.InitError.errorNotAuthenticated, error(EPRequest.Error.authFailureError, null))
        assertEquals(InitManager.InitError.errorServerDown, error(EPRequest.Error.serverError, null))
        // No connection maps to errorServer, a server error to errorServerDown.
        assertEquals(InitManager.InitError.errorServer, error(EPRequest.Error.noConnectionError, null))
        val custom = error(EPRequest.Error.unknownError, "OTHER", "Setup blocked")
        // An unknown error with a message keeps that message as the error value.
        assertEquals(InitManager.InitError.errorCustomMessage to "Setup blocked", custom to custom.errorValue)
    }

    @Test
    fun `only the answers of the cached masks are kept`() {
        // Only the Setup mask is cached.
        EPInitCacheRequester.getInstance().setInitMaskForCache(listOf(EPInitMask.Setup.initMask))
        EPInitCacheRequester.getInstance().save(EPInitMask.ActionGroup, "actionGroupRule", "[]".toByteArray())
        EPInitCacheRequester.getInstance().save(EPInitMask.Setup, "setupRule", "{}".toByteArray())
        // The action group answer was not saved, since its mask is not cached.
        assertNull(EPInitCacheRequester.getInstance().load("actionGroupRule"))
        assertEquals("{}", EPInitCacheRequester.getInstance().load("setupRule")!!.toString(Charsets.UTF_8))
    }

    companion object {
        const val USER = "terrace@example.com"
        const val PASSWORD = "terrace"

        /** ConnexoonT's mask. */
        private val APP_MASK = listOf(
            AppInitMask.EndUser, AppInitMask.Setup, AppInitMask.ActionGroup, AppInitMask.History,
            AppInitMask.ScheduledActionGroup, AppInitMask.Trigger, AppInitMask.UserPreferences,
            AppInitMask.InteractiveNotification, AppInitMask.InteractiveNotificationHistory, AppInitMask.SetupOption,
            AppInitMask.SetupQuota, AppInitMask.ConditionGroup, AppInitMask.PartnerOffers, AppInitMask.Gateways,
            AppInitMask.GatewayVersion, AppInitMask.DawnTime, AppInitMask.DuskTime
        ).fold(0L) { mask, it -> mask or it.id }

        /** LoginManager's Terrace masks. */
        private val LOGIN_MASK = APP_MASK and AppInitMask.PartnerOffers.id.inv() or AppInitMask.Secrets.id
        /**
         * The login's cached masks: setup, action groups, triggers, user preferences and gateway
         * version, each id ORed into 0.
         */
        private val CACHE_MASK = listOf(
            AppInitMask.Setup, AppInitMask.ActionGroup, AppInitMask.Trigger, AppInitMask.UserPreferences, AppInitMask.GatewayVersion
        ).fold(0L) { mask, it -> mask or it.id }
    }
}
