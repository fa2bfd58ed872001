/*
 * Checks the ambiance widget and push notifications under Robolectric, logging in through
 * EditorTest.logInToHouse against a CloudServer started fresh for each test. Widget tests place
 * the widget through the AppWidgetManager shadow, log in, read configWidgets.txt and the widget's
 * rendered views, and tap its slots. Events from PollManager are collected by a listener
 * registered after login. Push tests seed the server's push subscriptions, call the house
 * activity's registration method directly with a token, and inspect what the server keeps. The
 * last test calls the messaging service's onMessageReceived and reads the posted notifications.
 */
package com.lorvivik.connexoon_terrace

import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.drarefen.epos.events.Event
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.manager.SetupTriggerManager
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.SetupTrigger
import com.google.firebase.messaging.RemoteMessage
import com.lorvivik.connexoon.ConnexoonPaths
import com.lorvivik.connexoon.activities.ConnexoonSynchroActivity
import com.lorvivik.connexoon.helper.GeneralHelper
import com.lorvivik.connexoon.manager.LocalPreferenceManager
import com.lorvivik.connexoon_terrace.EditorTest.Companion.EVENING
import com.lorvivik.connexoon_terrace.EditorTest.Companion.LOGIN
import com.lorvivik.connexoon_terrace.activities.SplashActivity
import com.lorvivik.connexoon_terrace.push.TerraceFirebaseMessagingService
import com.lorvivik.connexoon_terrace.widgets.AppAmbianceWidgetProvider
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.cloud.CloudServer

/**
 * The home-screen ambiance widget and the push notifications, against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetPushTest {

    private val app = AppDriver()
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var server: CloudServer
    /**
     * Filled by the PollManager listener, possibly while the test polls it; the copy-on-write list
     * lets both use it without a lock.
     */
    private val events = CopyOnWriteArrayList<EventPoll>()
    private val widgets get() = AppWidgetManager.getInstance(context)

    @Before
    fun start() {
        server = CloudServer.start(0)
    }

    @After
    fun stop() = server.stop()

    /**
     * The path is per login, so it depends on LOGIN from EditorTest.
     */
    private val saved get() = File(ConnexoonPaths.FILE_PATH + LOGIN + "/configWidgets.txt")

    /** A widget placed on the home screen, then the login that fills it (the files folder outlives a test). */
    private fun widgetAfterLogin(): Int {
        // Deleted first so that waits on its existence only see this login's save.
        saved.delete()
        // Placed before login so that the login's save has a widget to refresh.
        val id = shadowOf(widgets).createWidget(AppAmbianceWidgetProvider::class.java, R.layout.widget_ambiance_layout)
        EditorTest.logInToHouse(app, server)
        // Registered after login. Only EventPoll events are kept; the plain Event callback ignores
        // its argument.
        PollManager.getInstance().registerEventListener(object : EventListener {
            override fun onEventReceived(event: Event) {}
            override fun onEventReceived(eventPoll: EventPoll) {
                events += eventPoll
            }
        })
        return id
    }

    /** Waits for the login's save to refresh the widget: its first slot then shows an ambiance, no longer the "more" icon. */
    private fun waitForFilledWidget(widget: Int) = app.waitFor(5) {
        // Reads the widget's current view on each pass, since an update replaces it; the drawable
        // may be null until the widget is filled.
        val first = shadowOf(widgets).getViewFor(widget).findViewById<ImageView>(R.id.widget_iv_1).drawable
        saved.exists() && first != null && shadowOf(first).createdFromResId != R.drawable.sl_icon_scenario_more
    }

    private fun tapSlot(widget: Int, slot: Int) {
        // Clicks the slot in the view the shadow renders for this widget.
        shadowOf(widgets).getViewFor(widget).findViewById<View>(slot).performClick()
        app.waitFor(0) { true }
    }

    @Test
    fun `the login saves the first ambiances for the widget`() {
        widgetAfterLogin()
        assertTrue(app.waitFor(5) { saved.exists() })
        val widgets = JSONObject(saved.readText()).getJSONArray("widgets")
        // optJSONObject skips entries that are not objects. Exactly two ambiances are expected,
        // with Evening first.
        val oids = (0 until widgets.length()).mapNotNull { widgets.optJSONObject(it)?.optString("oid") }
        assertEquals(listOf(EVENING, "b8d2f3e4-2222-4b6c-9d0e-1f2a3b4c5d02"), oids)
    }

    @Test
    fun `a tap on a widget slot runs its ambiance through the widget's own session, and stop ends it`() {
        // executions that run for a minute, so that stop finds this one running
        server.stop()
        val setup = JSONObject(Files.readString(Paths.get("stubs", "setup.json"))).put("executionDelayMs", 60_000)
        // This server, started on the edited setup, replaces the one from @Before, and @After
        // stops it.
        server = CloudServer.start(0, Files.writeString(Files.createTempFile("setup", ".json"), setup.toString()))
        val widget = widgetAfterLogin()
        // Tapping before the widget is filled would hit the 'more' icon instead of an ambiance.
        assertTrue(waitForFilledWidget(widget))
        // The provider is closed to other apps; the system and the widget's own taps still reach it.
        assertFalse(context.packageManager.getReceiverInfo(ComponentName(context, AppAmbianceWidgetProvider::class.java), 0).exported)
        tapSlot(widget, R.id.widget_iv_1)
        assertEquals("Evening launched", app.toast())
        // The run is confirmed by an ExecutionRegisteredEvent for the Evening action group
        // reaching the poll listener.
        assertTrue(app.waitFor { events.any { it.eventName == "ExecutionRegisteredEvent" && it.json.optString("actionGroupOID") == EVENING } })
        tapSlot(widget, R.id.widget_iv_stop)
        // Stop cancels the running execution, which shows up as a state change with failure type
        // CMDCANCELLED.
        assertTrue(app.waitFor { events.any { it.eventName == "ExecutionStateChangedEvent" && it.json.optString("failureType") == "CMDCANCELLED" } })
    }

    @Test
    fun `an empty slot opens the splash, and offline a tap only says so`() {
        val widget = widgetAfterLogin()
        assertTrue(waitForFilledWidget(widget))
        // Slot 3 holds no ambiance, since only two are saved, so its tap starts SplashActivity
        // with the refresh action.
        tapSlot(widget, R.id.widget_iv_3)
        val opened = shadowOf(context).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
        assertEquals(AppAmbianceWidgetProvider.APP_WIDGET_ACTION_REFRESH, opened.action)
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With a null active network the next tap on a filled slot only shows the can't-connect
        // toast.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        tapSlot(widget, R.id.widget_iv_1)
        assertEquals(context.getString(com.lorvivik.connexoon.R.string.cantconnectkey), app.toast())
    }

    /** The push registration of the house screen, from the point where Firebase has given the token. */
    private fun registerWithToken(house: FragmentActivity, token: String) {
        // getDeclaredMethod looks only on the house activity's own class, so a rename or a move
        // fails with NoSuchMethodException.
        val register = house.javaClass.getDeclaredMethod("checkIfAlreadyRegisteredAndRegister", String::class.java)
        // Allows the invocation even if the method is not public.
        register.isAccessible = true
        register.invoke(house, token)
    }

    private fun oldSubscription() {
        // The Bluetooth name and the model match this phone, so the registration treats old-1 as
        // this phone's earlier subscription and takes its UDID.
        BluetoothAdapter.getDefaultAdapter().setName("Terrace phone")
        server.push.subscriptions["old-1"] = JSONObject().put("deviceId", "old-1").put("udid", "udid-old")
            .put("name", "Terrace phone").put("model", GeneralHelper.getDeviceModelName()).put("provider", "connexoonTerrace")
    }

    @Test
    fun `the push registration adopts this phone's UDID, subscribes with the token and removes the old subscription`() {
        oldSubscription()
        registerWithToken(EditorTest.logInToHouse(app, server), "token-1")
        // Exactly one subscription remains and it is not old-1: the new one replaces it.
        assertTrue(app.waitFor { server.push.subscriptions.size == 1 && !server.push.subscriptions.containsKey("old-1") })
        val kept = server.push.subscriptions.values.first()
        assertEquals("udid-old", kept.getString("udid"))
        assertEquals("token-1", kept.getString("token"))
        // The new subscription uses the FCM provider name, and the adopted UDID is also stored
        // locally under the login.
        assertEquals("connexoonTerraceFCM", kept.getString("provider"))
        assertEquals("udid-old", LocalPreferenceManager.getInstance().getDeviceUDID(LOGIN))
    }

    @Test
    fun `a rule that notifies the old subscription opens the synchro screen instead`() {
        oldSubscription()
        val house = EditorTest.logInToHouse(app, server)
        // The metadata is a JSON string that names old-1 among the push devices, so removing old-1
        // would cut this rule off; registration then opens the synchro screen instead.
        SetupTriggerManager.getInstance().triggers = listOf(SetupTrigger(JSONObject().put("oid", "t1")
            .put("label", "Sun protection").put("metadata", """{"pushDevices":["old-1"]}""")))
        registerWithToken(house, "token-2")
        assertTrue(app.waitFor { shadowOf(house).peekNextStartedActivity() != null })
        val synchro = app.open(shadowOf(house).nextStartedActivity)
        assertEquals(ConnexoonSynchroActivity::class.java, synchro.javaClass)
        // old-1 survives until btn_synchro is tapped on the synchro screen.
        assertTrue(server.push.subscriptions.containsKey("old-1"))
        app.tap(com.lorvivik.connexoon.R.id.btn_synchro)
        assertTrue(app.waitFor { !server.push.subscriptions.containsKey("old-1") })
    }

    @Test
    fun `a push with the house on view posts nothing, and in the background its notification`() {
        EditorTest.logInToHouse(app, server)
        // The service is created directly, and its handler is called with a built RemoteMessage
        // rather than through Firebase delivery.
        val service = Robolectric.buildService(TerraceFirebaseMessagingService::class.java).create().get()
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        service.onMessageReceived(RemoteMessage.Builder("terrace@fcm").addData("body", "Too hot on the terrace").build())
        // With the house in the foreground, nothing is posted.
        assertEquals(0, notifications.allNotifications.size)
        app.home()
        service.onMessageReceived(RemoteMessage.Builder("terrace@fcm").addData("body", "Too hot on the terrace").build())
        val posted = notifications.allNotifications.single()
        // Posted on the window-protection channel with the push's body as text; its content intent
        // starts SplashActivity.
        assertEquals("connexoon_window_protection_channel", posted.channelId)
        assertEquals("Too hot on the terrace", shadowOf(posted).contentText)
        assertEquals(SplashActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)

        // A second push: each notification opens the app when tapped.
        Thread.sleep(2) // another id: the time's last digits
        service.onMessageReceived(RemoteMessage.Builder("terrace@fcm").addData("body", "Too cold on the terrace").build())
        // Two separate notifications exist, and sending each content intent must not throw.
        assertEquals(2, notifications.allNotifications.size)
        notifications.allNotifications.forEach { it.contentIntent.send() }
    }
}
