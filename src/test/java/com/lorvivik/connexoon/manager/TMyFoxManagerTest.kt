/*
 * Builds a setup from stubs/setup.json plus a camera and an alarm under the gateway
 * LORVIVIK_PROTECT-42, serves it from a local CloudServer and logs in through InitManager before
 * each test. The test thread waits for onReadyToLaunch. The tests then query the TMyFoxManager
 * singleton for devices, site and gateway. They also arm the alarm through DeviceManager and run
 * the registration and token flow of LorvivikProtect. After each test the singletons that
 * Robolectric keeps between tests are cleared and the server is stopped.
 */
package com.lorvivik.connexoon.manager

import com.drarefen.epos.agent.startEpos
import com.drarefen.epos.configurator.LorvivikProtectConfigurator
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.overkiz.MyFoxAlarmController
import com.drarefen.epos.listeners.InitListener
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.local.EPLoginCredential
import com.drarefen.epos.requests.EPRequestManager
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.protect.sdk.LorvivikProtect
import java.nio.file.Files
import java.nio.file.Paths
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
 * The MyFox manager on a setup that holds a camera of the Protect site 42, logged in to the
 * stand-in cloud as the app's login does.
 */
@RunWith(RobolectricTestRunner::class)
class TMyFoxManagerTest {

    private lateinit var server: CloudServer
    /**
     * TMyFoxManager.instance is shared by all tests in the JVM, which is why stop clears it;
     * otherwise a token or device list from one test would be seen by the next.
     */
    private val myFox = TMyFoxManager.instance

    @Before
    fun logIn() {
        val setup = JSONObject(Files.readString(Paths.get("stubs", "setup.json")))
        // The camera's URL carries the site 42, and it is appended before the alarm; the first
        // test expects getFirstMyFoxDevice to return it.
        setup.getJSONArray("devices").put(JSONObject().put("deviceURL", CAMERA).put("label", "Front door camera")
            .put("controllableName", "myfox:SomfyProtectSecurityCameraController").put("widget", "MyFoxSecurityCamera")
            .put("uiClass", "Camera").put("type", 1).put("available", true).put("enabled", true)
            .put("states", JSONArray()).put("attributes", JSONArray())
            .put("definition", JSONObject().put("commands", JSONArray()).put("states", JSONArray())))
        // The alarm starts with myfox:AlarmStatusState at disarmed, so the arm test only passes
        // once the command changes the status to ARMED.
        setup.getJSONArray("devices").put(JSONObject().put("deviceURL", ALARM).put("label", "Protect alarm")
            .put("controllableName", "myfox:SomfyProtectAlarmController").put("widget", "MyFoxAlarmController")
            .put("uiClass", "Alarm").put("type", 1).put("available", true).put("enabled", true)
            .put("states", JSONArray().put(JSONObject().put("name", "myfox:AlarmStatusState").put("type", "STRING").put("value", "disarmed")))
            .put("attributes", JSONArray()).put("definition", JSONObject().put("commands", JSONArray()).put("states", JSONArray())))
        // Port 0 lets the server take a free port; the edited setup goes to a temp file because
        // start takes a path.
        server = CloudServer.start(0, Files.writeString(Files.createTempFile("setup", ".json"), setup.toString()))
        // Points the app's server setting at this instance, the same URL the login below uses.
        Connexoon.serverUrl = arrayOf(server.url())
        // The SDK's own device classes: the camera is not a terrace device.
        RuntimeEnvironment.getApplication().startEpos {}
        // A test before may have left the polling of its own server on: the login starts it anew.
        PollManager.getInstance().clear()
        // The listener sets this on the main looper; await idles that looper so the callback can
        // run.
        var ready = false
        InitManager.getInstance().registerListener(object : InitListener {
            override fun onInitSuccess() {}
            override fun onInitError(error: InitManager.InitError?, epError: EPError?) {}
            override fun onReadyToLaunch() { ready = true }
            override fun onProgress(initMask: InitManager.AppInitMask?) {}
        })
        // startLogin answers asynchronously and errors are ignored by the listener, so a failed
        // login shows up as await's 10 s failure.
        InitManager.getInstance().startLogin(EPLoginCredential.UserIdPassword(LOGIN, PASSWORD).serverUrl(server.url()))
        await { ready }
    }

    @After
    fun stop() {
        // Each singleton is cleared so the next test's login starts from nothing; the server is
        // stopped last, after the managers that call it.
        myFox.clear()
        LorvivikProtectConfigurator.getInstance().clear()
        InitManager.getInstance().clear()
        PollManager.getInstance().clear()
        EPRequestManager.getInstance().clear()
        server.stop()
    }

    /**
     * Checks the condition, then idles the main looper and sleeps 10 ms each round; the test fails
     * once 10 s of wall time pass.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("no answer within 10 s", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    @Test
    fun `the MyFox device of the setup is found, on the gateway of its site only`() {
        assertTrue(myFox.isMyFoxDevicePresent())
        assertEquals(CAMERA, myFox.getFirstMyFoxDevice()?.deviceUrl)
        assertTrue(myFox.isMyFoxDevicePresentForSite("42"))
        // "4" is a prefix of "42", so this checks that the site id must match whole, not as a
        // substring.
        assertFalse(myFox.isMyFoxDevicePresentForSite("4"))
        // Expected gateway id: the site id after LORVIVIK_PROTECT-, as in the device URLs.
        assertEquals("LORVIVIK_PROTECT-42", myFox.getLorvivikProtectGateway("42"))
    }

    @Test
    fun `the alarm is armed by its command`() {
        val alarm = DeviceManager.getInstance().getDeviceByUrl(ALARM) as MyFoxAlarmController
        alarm.arm("Arm")
        // The command reaches the server asynchronously, so the status is awaited rather than read
        // right away.
        await { alarm.status == EPOSDevicesStates.MyFoxAlarmState.ARMED }
    }

    @Test
    fun `init registers the Protect SDK with the keys of the server, authenticate gets a token, clear disconnects`() {
        // init takes the client id and log level checked below from the server's answer.
        myFox.init(RuntimeEnvironment.getApplication())
        assertEquals("YOUR_DEV_CLIENT_ID", LorvivikProtect.clientId)
        assertEquals(2, LorvivikProtect.logLevel)
        // No token before authenticate, so the wait below shows that authenticate fetched one.
        assertFalse(myFox.isValidToken())
        myFox.authenticate()
        await { myFox.isValidToken() }
        myFox.clear()
        // clear disconnects the SDK, seen here as its clientId going back to null.
        assertNull(LorvivikProtect.clientId)
    }

    companion object {
        const val LOGIN = "terrace@example.com"
        const val PASSWORD = "terrace"
        const val CAMERA = "myfox://LORVIVIK_PROTECT-42/camera1"
        const val ALARM = "myfox://LORVIVIK_PROTECT-42/alarm1"
    }
}
