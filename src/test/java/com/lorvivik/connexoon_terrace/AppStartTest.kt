/*
 * Drives the terrace app from its manifest launcher through AppDriver against a local CloudServer
 * whose URL is stored as the selected server before each test. Preferences set before launch
 * choose the path: whether the commercial screen was shown, stored credentials, SSO. The tests
 * cover the application's start-up settings, the commercial screen and the splash's automatic
 * login. They also cover a blocking migration dialog, login success and errors, the permission
 * requests, the server picker and the demo login. useServer can restart the server on an edited
 * copy of stubs/setup.json in the middle of a test.
 */
package com.lorvivik.connexoon_terrace

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.ViewGroup
import android.widget.ListView
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.manager.SessionManager
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.ConnexoonServer
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.activities.EnvironmentActivity
import com.lorvivik.connexoon.manager.FeaturesManagerConnexoonManager.ConnexoonBoxType
import com.lorvivik.connexoon.manager.LocalPreferenceManager
import com.lorvivik.connexoon.manager.PermissionManager
import com.lorvivik.connexoon.sso.SSOPreferenceManager
import java.nio.file.Files
import java.nio.file.Paths
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.cloud.CloudServer

/**
 * The app's start, splash, commercial screen and login, driven from the manifest's launcher
 * against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // windows visible, as on a phone: the splash's Lottie animations play only there
class AppStartTest {

    /**
     * JUnit makes a new test instance for each test, so the driver's screen and clock start
     * afresh.
     */
    private val app = AppDriver()
    /**
     * Getters, so each use reads the application and preference singleton of the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val prefs get() = LocalPreferenceManager.getInstance()
    /**
     * Null until useServer runs; the ?. in stop covers a Before that failed before assigning it.
     */
    private var server: CloudServer? = null

    @Before
    fun standIn() = useServer()

    @After
    fun stop() {
        server?.stop()
    }

    /** Starts the stand-in (on a changed copy of its setup when given) and points the server setting at it. */
    private fun useServer(change: ((JSONObject) -> Unit)? = null) {
        // Any running server is stopped first, so a test that changes the setup midway leaves no
        // earlier server listening.
        server?.stop()
        val setup = Paths.get("stubs", "setup.json")
        // With no change the server starts on its default setup; otherwise the edited JSON is
        // written to a temp file and served from there.
        server = if (change == null) CloudServer.start(0) else {
            val json = JSONObject(Files.readString(setup)).also(change)
            CloudServer.start(0, Files.writeString(Files.createTempFile("setup", ".json"), json.toString()))
        }
        // Every later login reads this preference, so it always reaches the newest server.
        prefs.selectedServer = server!!.url()
    }

    private fun string(id: Int) = context.getString(id)

    /** The login screen as a returning user reaches it, with its permission requests answered. */
    private fun loginScreen(): Activity {
        // With the commercial screen marked as shown, the launcher goes on to the login rather
        // than the commercial screen.
        prefs.setCommercialShown()
        app.launch()
        // next() waits up to 20 s for the started activity and opens it; !! fails the test if none
        // starts.
        val login = app.next()!!
        assertEquals(LOGIN_SCREEN, login.javaClass.name)
        // Answers every pending request with Allow, so none stays open during the test.
        app.allowPermissions()
        return login
    }

    private fun logIn(login: String, password: String) {
        app.type(R.id.editText_Login, login)
        app.type(R.id.editText_Password, password)
        // tap runs the main looper once after the click, so the login's posted work starts.
        app.tap(R.id.button_connect)
    }

    /**
     * Only the started intent's class is compared; the house activity itself is never created by
     * these tests.
     */
    private fun assertHouse(intent: Intent?) = assertEquals("$SCREENS.HouseActivity", intent?.component?.className)

    @Test
    fun `the start fills the settings, starts the SDK, Firebase and the migration config`() {
        assertEquals("com.lorvivik.connexoon_terrace.ConnexoonT", context.javaClass.name)
        assertEquals(Connexoon.Type.TERRACE, Connexoon.APP_TYPE)
        assertEquals(ConnexoonBoxType.ConnexoonBoxTypeTerrace, Connexoon.BOX_TYPE)
        assertEquals(context, EPOSAgent.context)
        // onCreate adds the 20 icons to a static list, which Robolectric keeps from one test's application to the next.
        val icons = context.javaClass.getField("ScenarioDefaultIconsRes").get(null) as List<*>
        // Each application created in this JVM adds 20, so the size stays a multiple of 20 and the
        // last 20 are this test's entries, from sl_icon_scenario_rain to sl_icon_scenario_4.
        assertEquals(0, icons.size % 20)
        assertEquals(R.drawable.sl_icon_scenario_rain, icons[icons.size - 20])
        assertEquals(R.drawable.sl_icon_scenario_4, icons.last())
        // Exactly one FirebaseApp exists for this application.
        assertEquals(1, FirebaseApp.getApps(context).size)
        // Remote config arrives asynchronously; the looper runs for up to 5 s until the key holds
        // an empty allowed_box_types list.
        assertTrue(app.waitFor(5) {
            FirebaseRemoteConfig.getInstance().getString("config_allowed_box") == """{"allowed_box_types":[]}"""
        })
    }

    @Test
    fun `the first start shows the commercial screen once, then the login`() {
        app.launch()
        assertEquals(COMMERCIAL_SCREEN, app.next()?.javaClass?.name)
        app.tap(R.id.button_commercial_login)
        assertEquals(LOGIN_SCREEN, app.next()?.javaClass?.name)
        // A second launch skips the commercial screen, since the tap stored that it had been
        // shown.
        app.launch()
        assertEquals(LOGIN_SCREEN, app.next()?.javaClass?.name)
    }

    @Test
    fun `the splash logs in again with the stored credentials and opens the house, also when the login ends after its animations`() {
        prefs.setCommercialShown()
        prefs.setLogin(LOGIN, PASSWORD)
        // Storage is granted before launch, as a returning user would have it.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        app.launch()
        assertHouse(app.nextIntent())
        // Starting the house finishes the splash.
        assertTrue("Back from the house does not return to the splash", app.screen.isFinishing)
        assertEquals(LOGIN, SessionManager.getInstance().userId)

        // The answers come after the intro and progress animations (1 s each): the house opens then, not at the 12 s timeout.
        server!!.holdAnswers(3000)
        app.launch()
        // The 8 s wait is below the 12 s timeout, so the house must open soon after the held
        // answers, at about 3 s.
        assertHouse(app.nextIntent(8))
    }

    @Test
    fun `a migration under way blocks the entry with its dialog, which leads to the login`() {
        // The served metadata is a JSON string, not an object, holding migrationStatus STARTED.
        useServer { it.put("metadata", """{"migrationStatus":"STARTED"}""") }
        prefs.setCommercialShown()
        prefs.setLogin(LOGIN, PASSWORD)
        app.launch()
        assertTrue(app.waitFor { app.dialog()?.title == string(R.string.alert_migration_complete_title) })
        // The dialog is present, since the wait above saw its title; its negative button leads on
        // to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(LOGIN_SCREEN, app.next()?.javaClass?.name)
    }

    @Test
    fun `a good login stores the credentials where the widget reads them and opens the house`() {
        loginScreen()
        // Spaces around the login are typed, and the stored login below has none, so the app trims
        // it.
        logIn(" $LOGIN ", PASSWORD)
        assertHouse(app.nextIntent())
        assertEquals(LOGIN, prefs.login)
        assertEquals(PASSWORD, prefs.loginPassword)
        // The same credentials are also stored through getCrypte under these two keys, which the
        // test name ties to the widget.
        assertEquals(LOGIN, prefs.getCrypte("lqdoqsginConx"))
        assertEquals(PASSWORD, prefs.getCrypte("paswxswokqrdConx"))
    }

    @Test
    fun `login errors give their messages`() {
        loginScreen()
        // With empty fields, the bad credentials toast is checked right after the tap, with no
        // wait.
        logIn("", "")
        assertEquals(string(R.string.tahoma_view_login_login_js_errors_bad_credentials), app.toast())

        // Runs the looper for one second between attempts, so the earlier attempt's work settles
        // first.
        app.waitFor(1) { false }
        logIn(LOGIN, "wrong")
        assertTrue(app.waitFor { app.toast() == string(R.string.badcredentials) })

        app.waitFor(1) { false }
        // Setting the first gateway's type to 2 makes the app refuse the login with
        // connexoon_connection_restricted_alert.
        useServer { it.getJSONArray("gateways").getJSONObject(0).put("type", 2) }
        logIn(LOGIN, PASSWORD)
        assertTrue(app.waitFor { app.toast() == string(R.string.connexoon_connection_restricted_alert) })
        // nextIntent(0) checks once without waiting: no screen was started after the refusal.
        assertEquals(null, app.nextIntent(0))
    }

    @Test
    fun `with SSO active the login takes a token from the token server`() {
        // SSO is turned on for this server's URL, and the same server acts as the token server.
        prefs.setSSOActive(server!!.url(), true)
        SSOPreferenceManager.instance.init(context)
        SSOPreferenceManager.instance.tokenServerUrl = server!!.url()
        loginScreen()
        // A wrong password through the token path gives the same bad credentials toast as the
        // plain login.
        logIn(LOGIN, "wrong")
        assertTrue(app.waitFor { app.toast() == string(R.string.badcredentials) })
        app.waitFor(1) { false }
        logIn(LOGIN, PASSWORD)
        assertHouse(app.nextIntent())
    }

    @Test
    fun `the login screen asks the permissions in turn, checks Play services and opens the links`() {
        prefs.setCommercialShown()
        app.launch()
        val login = app.next()!!
        val shadow = shadowOf(login)
        // Answers the latest request by hand: checks its permission, clears it, grants if asked,
        // delivers the result. Then it checks that PermissionManager marks the permission denied
        // only when it was refused.
        fun answer(permission: String, granted: Boolean) {
            val request = shadow.lastRequestedPermission
            assertEquals(permission, request.requestedPermissions[0])
            shadow.clearRequestedPermissions()
            if (granted) shadowOf(context).grantPermissions(permission)
            login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
            assertEquals(!granted, PermissionManager.getInstance().isDenied(permission))
        }
        // Storage is asked again until it is granted; the other two are asked once each.
        answer(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
        answer(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        answer(Manifest.permission.ACCESS_FINE_LOCATION, false)
        answer(Manifest.permission.READ_EXTERNAL_STORAGE, false)
        // After the three answers no request is left, and the Play services check has shown its
        // dialog.
        assertEquals(null, shadow.lastRequestedPermission)
        assertNotNull("the Play services dialog", app.dialog())

        app.tap(R.id.forgot_password)
        // Each link starts an activity whose data is the account page; only the intent is read,
        // nothing is opened.
        assertEquals("https://accounts.ppr.vendor.example/resetting/request", app.nextIntent()?.dataString)
        app.tap(R.id.create_account)
        assertEquals("https://accounts.ppr.vendor.example/register", app.nextIntent()?.dataString)
    }

    @Test
    fun `five quick taps on the logo open the server picker, which stores the chosen server`() {
        loginScreen()
        // Each tap runs the looper once with little real time between taps, so they fall close
        // together.
        repeat(6) { app.tap(R.id.logo_login) }
        val picker = app.next()!!
        assertTrue(picker is EnvironmentActivity)
        // The picker's content is a bare ListView, the first child of android.R.id.content.
        val list = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // Position 1 of the list; the assertion below ties it to the first preprod server.
        list.performItemClick(null, 1, 1)
        assertEquals(ConnexoonServer.PREPROD[0], prefs.selectedServer)
        // Choosing a server also closes the picker.
        assertTrue(picker.isFinishing)
    }

    @Test
    fun `the demo button logs in to the demo and opens the house`() {
        loginScreen()
        // The demo login needs no typed credentials.
        app.tap(R.id.btn_demo)
        assertHouse(app.nextIntent())
    }

    companion object {
        /** The stand-in's account (stubs/setup.json). */
        const val LOGIN = "terrace@example.com"
        const val PASSWORD = "terrace"
        const val SCREENS = "com.lorvivik.connexoon_terrace.activities"
        const val LOGIN_SCREEN = "$SCREENS.LoginActivity"
        const val COMMERCIAL_SCREEN = "$SCREENS.CommercialActivity"
    }
}
