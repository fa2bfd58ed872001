/*
 * Drives the house screen end to end under Robolectric: each test logs in through the splash
 * against a local CloudServer fed from stubs/setup.json, optionally rewritten by a JSON change,
 * then acts through AppDriver. Tests check the fragment in content_frame, view states and the
 * shared manager singletons. The helpers must run in order: house() first, since it sets the
 * server URL, stored login and storage permission before launching; name() and menu() need the
 * house already on screen. Async work settles through app.waitFor, and a predicate that is never
 * true only lets time pass. The server is stopped after each test.
 */
package com.lorvivik.connexoon_terrace

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.drarefen.epos.manager.ActionGroupManager
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.manager.SessionManager
import com.drarefen.epos.models.ActionGroup
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.activities.services.ServicesActivity
import com.lorvivik.connexoon.conditionGroups.ConditionGroupFragment
import com.lorvivik.connexoon.config.ConfigManager
import com.lorvivik.connexoon.fragments.ConnexoonAmbianceFragment
import com.lorvivik.connexoon.fragments.ConnexoonHomeFragment
import com.lorvivik.connexoon.manager.LocalPreferenceManager
import com.lorvivik.connexoon.manager.PermissionManager
import com.lorvivik.connexoon.migration.TaHomaMigrationManager
import com.lorvivik.connexoon_terrace.fragments.AmbianceFragment
import com.lorvivik.connexoon_terrace.fragments.MusicListFragment
import com.lorvivik.connexoon_terrace.fragments.ParametersFragment
import com.lorvivik.connexoon_terrace.helper.AmbianceHelper
import com.lorvivik.connexoon_terrace.manager.TerraceAmbianceManager
import java.nio.file.Files
import java.nio.file.Paths
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.cloud.CloudServer

/**
 * The house screen, the home pager, the ambiance grid, the parameters and the user name, driven
 * after a login against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner::class)
class HouseTest {

    /**
     * Launches screens and tracks the one shown; every helper reads app.screen through this one
     * driver.
     */
    private val app = AppDriver()
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Set by house(); stays null in tests that never log in, hence the safe call in stop().
     */
    private var server: CloudServer? = null
    /**
     * Cast again on each read; only valid once house() has made the house the current screen,
     * otherwise the cast throws.
     */
    private val house get() = app.screen as FragmentActivity
    /**
     * Read from the manager singleton on each use, so asserts see the list after its latest
     * reload.
     */
    private val ambiances get() = TerraceAmbianceManager.getInstance().allAmbiances

    /**
     * Stops the server so the next test's start(0) begins fresh; the null check covers tests that
     * fail before house() runs.
     */
    @After
    fun stop() {
        server?.stop()
    }

    /** Logs in through the splash (stored credentials) on the stand-in, changed when asked, and opens the house. */
    private fun house(change: ((JSONObject) -> Unit)? = null): Activity {
        // Resolved against the working directory; only read when a change is passed.
        val setup = Paths.get("stubs", "setup.json")
        // Port 0 lets the server pick a free port, read back through url(). With no change the
        // default setup is served; otherwise the JSON is parsed, mutated in place by change,
        // written to a temp file, and that file is handed to the server.
        server = if (change == null) CloudServer.start(0) else {
            val json = JSONObject(Files.readString(setup)).also(change)
            // writeString returns the path it wrote, so start receives the temp file itself.
            CloudServer.start(0, Files.writeString(Files.createTempFile("setup", ".json"), json.toString()))
        }
        // All three preferences must be set before launch, because the splash reads the server and
        // stored login as it starts.
        LocalPreferenceManager.getInstance().selectedServer = server!!.url()
        LocalPreferenceManager.getInstance().setCommercialShown()
        LocalPreferenceManager.getInstance().setLogin(LOGIN, PASSWORD)
        // Granted before launch so the splash runs with storage access already allowed.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        app.launch()
        // The splash must hand over to HouseActivity in the terrace activities package; the assert
        // fails the test otherwise.
        val house = app.next()!!
        assertEquals("$SCREENS.HouseActivity", house.javaClass.name)
        // The predicate is never true, so waitFor runs its whole timeout of 2, giving the login
        // data time to reach the managers.
        app.waitFor(2) { false }
        return house
    }

    /**
     * item is a menu view id; the wait lets the fragment swap settle before callers inspect
     * content().
     */
    private fun menu(item: Int) {
        app.tap(R.id.btn_menu)
        app.tap(item)
        app.waitFor(1) { false }
    }

    /** Names the user in the parameters, then goes back home. */
    private fun name(userName: String) {
        // Goes through the user-name dialog in the parameters and ends on home, so callers can
        // read the grid, which depends on that name.
        menu(R.id.menu_parameters)
        app.tap(R.id.layout_user_name)
        app.waitFor(1) { false }
        app.type(R.id.input_user_name, userName)
        app.tap(R.id.btn_save_user_name)
        menu(R.id.menu_home)
    }

    /**
     * Null when no fragment is attached to content_frame; tests check its type to know which page
     * shows.
     */
    private fun content(): Fragment? = house.supportFragmentManager.findFragmentById(R.id.content_frame)

    private fun view(id: Int): View = app.screen.findViewById(id)

    /**
     * Robolectric records the resource a drawable was built from; the view must be an ImageView
     * with a drawable set.
     */
    private fun tile(id: Int): Int = shadowOf((view(id) as ImageView).drawable).createdFromResId

    /**
     * The index matches a group's imagePresetPosition: a group with preset n shows icon(n) on its
     * tile.
     */
    private fun icon(index: Int) = ConnexoonT.ScenarioDefaultIconsRes[index]

    /**
     * Null if the device is unknown under this gateway id.
     */
    private fun state(device: String, name: String) =
        DeviceManager.getInstance().getDeviceByUrl("io://1234-5678-9012/$device")?.getValueForDeviceStateName(name)

    /**
     * Builds a group the terrace grid claims: v2 metadata with this login as userId and an image
     * preset at position preset, stored as a string in the metadata field. It carries one "on"
     * command for a single device.
     */
    private fun terraceGroup(label: String, preset: Int) = JSONObject().put("label", label)
        .put("metadata", JSONObject().put("connexoonType", "ConnexoonT").put("userId", LOGIN).put("metaDataVersion", 2)
            .put("name", label).put("imagePreset", true).put("imagePresetPosition", preset).toString())
        .put("actions", JSONArray().put(JSONObject().put("deviceURL", "io://1234-5678-9012/6640198")
            .put("commands", JSONArray().put(JSONObject().put("name", "on").put("parameters", JSONArray())))))

    @Test
    fun `the house shows the home, the parameters from its menu, and logs out to the login`() {
        house()
        assertTrue(content() is ConnexoonHomeFragment)
        menu(R.id.menu_parameters)
        assertTrue(content() is ParametersFragment)
        assertEquals(LOGIN, LocalPreferenceManager.getInstance().login)

        // The asserts below check the stored password and the session separately, so logout must
        // clear both.
        menu(R.id.menu_logout)
        assertEquals("$SCREENS.LoginActivity", app.nextIntent()?.component?.className)
        assertTrue(house.isFinishing)
        assertNull(LocalPreferenceManager.getInstance().loginPassword)
        assertFalse(SessionManager.getInstance().isLoggedIn)
    }

    @Test
    fun `back on the home, the edit button acts on the page shown`() {
        house()
        // Done twice so that returning from the list must leave home where the edit button works
        // again; child 1 is the second tab.
        repeat(2) {
            (view(R.id.home_menu) as ViewGroup).getChildAt(1).performClick()
            app.tap(R.id.btn_home_edit)
            app.waitFor(1) { false }
            assertTrue(content() is MusicListFragment)
            house.onBackPressed()
            app.waitFor(1) { false }
            assertTrue(content() is ConnexoonHomeFragment)
        }
    }

    @Test
    fun `an expired session restarts the splash once, on a new task`() {
        val house = house() as SessionManager.LogoutListener
        // Two expiries but only one started activity is expected, so a repeat must not restart the
        // splash again.
        house.onSessionExpired()
        house.onSessionExpired()
        val splash = shadowOf(app.screen).nextStartedActivity
        assertEquals("$SCREENS.SplashActivity", splash.component?.className)
        // CLEAR_TASK must be set so the splash starts on a new task.
        assertTrue(splash.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(shadowOf(app.screen).nextStartedActivity)
        assertTrue(app.screen.isFinishing)
    }

    @Test
    fun `the camera and storage permissions are asked and remembered, and results reach the screen shown`() {
        val house = house() as com.lorvivik.connexoon.activities.ConnexoonHouseActivity
        assertFalse(house.isCameraPermission)
        house.requestCameraPermission()
        val request = shadowOf(house).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0])
        // -1 is PERMISSION_DENIED; the denial is recorded, while storage still reads as allowed
        // from the grant in house().
        house.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertTrue(PermissionManager.getInstance().isDenied(Manifest.permission.CAMERA))
        assertTrue(house.isStoragePermission)

        val shown = ResultFragment()
        // commitNow makes ResultFragment the shown screen synchronously, before any result
        // arrives.
        house.supportFragmentManager.beginTransaction().replace(R.id.content_frame, shown).commitNow()
        val capture = Intent("android.media.action.IMAGE_CAPTURE")
        house.startActivityForResult(capture, 101)
        // Two results come back for request 101, yet the fragment must record it exactly once.
        shadowOf(house).receiveResult(capture, Activity.RESULT_CANCELED, null)
        shadowOf(house).receiveResult(capture, Activity.RESULT_OK, Intent())
        assertEquals(listOf(101), shown.results)
    }

    @Test
    fun `the home has a tab per sensor, each with its icons, and shows the condition frames`() {
        house()
        val menu = view(R.id.home_menu) as LinearLayout
        // Home plus one tab per sensor in the default setup; the disabled-sensor test drops this
        // to 2.
        assertEquals(4, menu.childCount)
        assertEquals(com.lorvivik.connexoon_terrace.R.drawable.sl_icon_home_on,
            shadowOf((menu.getChildAt(0) as ImageView).drawable).createdFromResId)
        menu.getChildAt(1).performClick()
        app.waitFor(1) { false }
        assertEquals(1, (view(R.id.home_pager) as ViewPager).currentItem)
        assertEquals(com.lorvivik.connexoon_terrace.R.drawable.sl_icon_menu_terrace_music_on,
            shadowOf((menu.getChildAt(1) as ImageView).drawable).createdFromResId)

        val home = content() as ConnexoonHomeFragment
        // The progress frame appears on request and hides once the evaluation fails.
        home.showConditionGroupEvaluationProgress(true)
        assertEquals(View.VISIBLE, view(R.id.frame_condition_progress).visibility)
        (home as ConnexoonAmbianceFragment.AmbianceFragmentListener).onConEvaluationFailed(listOf("io://1234-5678-9012/3418807"), EVENING)
        assertEquals(View.GONE, view(R.id.frame_condition_progress).visibility)
        // The failure text shows the device's label, not the URL passed in.
        assertEquals("Terrace wall light", (view(R.id.txt_failure_devices) as TextView).text.toString())
        // The condition frame must hide by itself within waitFor(5).
        assertTrue(app.waitFor(5) { view(R.id.frame_condition).visibility == View.GONE })
    }

    @Test
    fun `a disabled or unavailable sensor has no tab`() {
        house { json ->
            val devices = json.getJSONArray("devices")
            for (i in 0 until devices.length()) {
                val device = devices.getJSONObject(i)
                // One sensor is marked disabled and another unavailable in the served setup, so
                // neither gets a tab.
                when (device.getString("deviceURL").substringAfterLast('/')) {
                    "5283014" -> device.put("enabled", false)
                    "7106452" -> device.put("available", false)
                }
            }
        }
        assertEquals(2, (view(R.id.home_menu) as LinearLayout).childCount)
    }

    @Test
    fun `the grid shows this user's ambiances and a tap runs one on the stand-in`() {
        house()
        // Ambiances are matched against the user name, and none is set yet, so the grid starts
        // empty.
        assertEquals(0, ambiances.size)
        name(LOGIN)
        // The setup's two groups for this login take the top tiles with icons 3 and 7 from their
        // presets; the first free tile shows the "more" icon.
        assertEquals(2, ambiances.size)
        assertEquals(icon(3), tile(R.id.tile_left_top))
        assertEquals(icon(7), tile(R.id.tile_right_top))
        assertEquals(com.lorvivik.connexoon_terrace.R.drawable.sl_icon_scenario_more, tile(R.id.tile_left_bottom))

        app.tap(R.id.tile_left_top)
        assertEquals("Evening launched", (view(R.id.txt_launch_scenario) as TextView).text.toString())
        // The device turns on through the server's events; waitFor polls until the state changes.
        assertTrue(app.waitFor { state("9027351", "core:OnOffState") == "on" })
    }

    /** The screen that the ambiance manager tells of its changes. */
    private fun ambianceListener() = TerraceAmbianceManager::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(TerraceAmbianceManager.getInstance()) as Fragment?

    @Test
    fun `the grid hears the ambiance changes only while its view is made`() {
        house()
        assertTrue(ambianceListener()?.view != null)
        menu(R.id.menu_parameters)
        // Leaving home drops the grid's registration, so the manager holds no listener while
        // another page shows.
        assertNull(ambianceListener())
        menu(R.id.menu_home)
        // Coming back registers the fresh grid fragment, once its view exists.
        assertTrue(ambianceListener() is AmbianceFragment && ambianceListener()?.view != null)
    }

    @Test
    fun `in edit mode a tile is deleted on the stand-in and the grid follows`() {
        house()
        name(LOGIN)
        // A long click enters edit mode, and only filled tiles show a delete button.
        view(R.id.tile_left_top).performLongClick()
        assertEquals(View.VISIBLE, view(R.id.delete_left_top).visibility)
        assertEquals(View.GONE, view(R.id.delete_left_bottom).visibility)
        app.tap(R.id.delete_left_top)
        // The server deletes the group, then both the ambiance list and the action-group manager
        // drop it.
        assertTrue(app.waitFor { ambiances.size == 1 && ActionGroupManager.getInstance().getActionGroupById(EVENING) == null })
        app.waitFor(1) { false }
        // The remaining group moves up to the first tile and the freed slot shows the add icon;
        // edit mode ends.
        assertEquals(icon(7), tile(R.id.tile_left_top))
        assertEquals(com.lorvivik.connexoon_terrace.R.drawable.sl_icon_scenario_more, tile(R.id.tile_right_top))
        assertEquals(View.GONE, view(R.id.delete_left_top).visibility)
    }

    @Test
    fun `groups created elsewhere join the grid, four at most`() {
        house()
        name(LOGIN)
        // Each group gets preset n. Waiting for 3 + n groups (the setup's two plus those made so
        // far) keeps the creations in sequence.
        for ((n, label) in listOf("Party", "Tea", "Storm").withIndex()) {
            ActionGroupManager.getInstance().createActionGroup(ActionGroup(terraceGroup(label, n)))
            assertTrue(app.waitFor { ActionGroupManager.getInstance().actionGroups.size == 3 + n })
        }
        // The grid holds four at most, so only the first two created groups join it.
        assertTrue(app.waitFor { ambiances.size == 4 })
        app.waitFor(1) { false }
        // The created groups with presets 0 and 1 fill the bottom tiles.
        assertEquals(icon(0), tile(R.id.tile_left_bottom))
        assertEquals(icon(1), tile(R.id.tile_right_bottom))
    }

    @Test
    fun `an update event before any tap blocks the empty tile, and once over the tile opens the editor`() {
        house()
        name(LOGIN)
        var updating = false
        // The listener only records that the update event arrived, so the tap below happens while
        // the gateway counts as updating.
        GatewayManager.getInstance().registerListener(object : GatewayManager.Listener {
            override fun onGatewayUpdateSuccess(gatewayId: String) { updating = true }
        })
        server!!.queueEvent(JSONObject().put("name", "GatewayFirmwareUpdateEvent").put("gatewayId", "1234-5678-9012"))
        assertTrue(app.waitFor { updating })
        app.tap(R.id.tile_left_bottom)
        // While the update runs, the empty tile shows a notice dialog and home stays in place.
        assertEquals(context.getString(R.string.connexoon_box_update_in_progress), app.dialog()?.message?.toString())
        assertTrue(content() is ConnexoonHomeFragment)

        // Once the update is marked done, the same tap opens the editor, checked by class name.
        GatewayManager.getInstance().notifyGatewayUpdateCompleted("1234-5678-9012")
        app.tap(R.id.tile_left_bottom)
        app.waitFor(1) { false }
        assertEquals("CameraFragmentModified", content()?.javaClass?.simpleName)
    }

    @Test
    fun `the parameters open the checks in the house and the voice assistants`() {
        house()
        menu(R.id.menu_parameters)
        app.tap(R.id.layout_checks)
        app.waitFor(1) { false }
        assertTrue(content() is ConditionGroupFragment)
        // The checks page is pushed onto the back stack, so imgbtn_back returns to the parameters.
        assertEquals(1, house.supportFragmentManager.backStackEntryCount)
        app.tap(R.id.imgbtn_back)
        app.waitFor(1) { false }
        app.tap(R.id.layout_services)
        assertEquals(ServicesActivity::class.java.name, app.nextIntent()?.component?.className)
    }

    @Test
    fun `the house invites an allowed box to move`() {
        val allowed = """{"allowed_box_types":[{"type":29,"allowed_partners":["terrace-partner"]}]}"""
        val config = FirebaseRemoteConfig.getInstance()
        app.waitFor(1) { false } // the defaults that the app sets as it starts land first
        // Set after the app's own defaults so that this value is the one read.
        config.setDefaultsAsync(mapOf(TaHomaMigrationManager.FIREBASE_RC_MIGRATION_KEY to allowed))
        assertTrue(app.waitFor { config.getString(TaHomaMigrationManager.FIREBASE_RC_MIGRATION_KEY) == allowed })
        // Giving the first gateway that partner id makes it match the allowed entry, so the house
        // shows the invitation dialog.
        house { it.getJSONArray("gateways").getJSONObject(0).put("partners", JSONArray().put(JSONObject().put("partnerId", "terrace-partner"))) }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_go).isShown)
    }

    @Test
    fun `with 40 groups an empty tile tells the maximum`() {
        house { json ->
            val groups = json.getJSONArray("actionGroups")
            // 38 extra groups plus the setup's two make the 40 at which the empty tile refuses to
            // add one.
            for (i in 1..38) groups.put(JSONObject().put("oid", "other-$i").put("label", "Other $i").put("actions", JSONArray()))
        }
        name(LOGIN)
        app.tap(R.id.tile_left_bottom)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(context.getString(R.string.tahoma_view_scenario_scenario_js_maxnowarning),
            dialog.findViewById<TextView>(R.id.txt_dialog_device).text.toString())
        // The dialog keeps the editor from opening; home stays shown.
        assertTrue(content() is ConnexoonHomeFragment)
    }

    @Test
    fun `a new user name is kept and the ambiances reload for it`() {
        house()
        name(LOGIN)
        assertEquals(2, ambiances.size)
        // The new name matches no group, so the reload empties the grid.
        name("Someone")
        assertEquals("Someone", ConfigManager.getInstance().userName)
        assertEquals(0, ambiances.size)
        assertEquals(com.lorvivik.connexoon_terrace.R.drawable.sl_icon_scenario_more, tile(R.id.tile_left_top))
        menu(R.id.menu_parameters)
        assertEquals("Someone", (view(R.id.txt_user_name) as TextView).text.toString())

        app.tap(R.id.layout_user_name)
        app.waitFor(1) { false }
        // A blank name is refused and the previous one is kept.
        app.type(R.id.input_user_name, " ")
        app.tap(R.id.btn_save_user_name)
        assertEquals("Someone", ConfigManager.getInstance().userName)
    }

    @Test
    fun `an ambiance is this user's by the v2 metadata or by the older name and phone id`() {
        // Sets the name the ownership checks compare against.
        ConfigManager.getInstance().setUserName("Ann")
        // The oid derives from the time, so each of the five groups below is distinct.
        fun group(meta: JSONObject, label: String = "Evening", time: Long = 0) =
            ActionGroup(JSONObject().put("oid", "o$time").put("label", label).put("creationTime", time).put("metadata", meta.toString()))
        val v2 = JSONObject().put("connexoonType", "ConnexoonT").put("metaDataVersion", 2).put("userId", "Ann")
        assertTrue(AmbianceFragment.isForTerrace(group(v2)))
        assertTrue(AmbianceHelper().isSupportedByTerrace(group(v2), 0))
        // Compares a copy, so v2 stays unchanged for the calls after it.
        assertFalse(AmbianceFragment.isForTerrace(group(JSONObject(v2.toString()).put("userId", "Bob"))))
        assertNull(AmbianceHelper().getScenario(group(JSONObject(v2.toString()).put("userId", "Bob")), 0, true))

        // Older metadata has no userId; ownership then comes from a label ending in " - " plus the
        // user name.
        val old = JSONObject().put("connexoonType", "ConnexoonT").put("phoneId", "p1").put("position", 2)
        assertTrue(AmbianceFragment.isForTerrace(group(old, "Evening - Ann")))
        assertFalse(AmbianceFragment.isForTerrace(group(old, "Evening")))

        // Five groups made at times 5 down to 1; getGroup keeps four, drops the earliest (1) and
        // returns the rest oldest first.
        val five = (5 downTo 1).map { group(v2, time = it.toLong()) }
        assertEquals(listOf(2L, 3L, 4L, 5L), AmbianceFragment.getGroup(five).map { it.creationTime })
    }

    companion object {
        /**
         * Also used by MusicTest for its login.
         */
        const val LOGIN = "terrace@example.com"
        const val PASSWORD = "terrace"
        /**
         * Screen class names are compared as strings under this package.
         */
        const val SCREENS = "com.lorvivik.connexoon_terrace.activities"
        /**
         * Id of the setup group that the left-top tile runs and deletes.
         */
        const val EVENING = "a7c1e2d3-1111-4a5b-8c9d-0e1f2a3b4c01"
    }
}

/** A screen in content_frame that records the results that the house forwards to it. */
class ResultFragment : Fragment() {
    /**
     * Request codes in arrival order.
     */
    val results = mutableListOf<Int>()

    @Deprecated("the house forwards results this way")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        results += requestCode
    }
}
