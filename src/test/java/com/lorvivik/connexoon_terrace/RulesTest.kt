/*
 * Drives the app under Robolectric against a CloudServer to check the house screen's light and
 * temperature tabs, the protection rules they edit, and the condition-group check screen. Each
 * test starts with openHouse, which seeds the server from stubs/setup.json (optionally edited),
 * stores the server and login in LocalPreferenceManager, and launches until HomeFragment holds its
 * four pages. The helpers find the fragment in content_frame, wait for it and act on its views.
 * Results are read back through the SetupTriggerManager and ConditionGroupManager singletons, and
 * rule() pairs a trigger with its group's first condition by label.
 */
package com.lorvivik.connexoon_terrace

import android.Manifest
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.drarefen.epos.device.Device
import com.drarefen.epos.manager.ConditionGroupManager
import com.drarefen.epos.manager.SetupTriggerManager
import com.drarefen.epos.models.ConditionGroupCondition
import com.drarefen.epos.models.SetupTrigger
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.conditionGroups.ConditionGroupFragment
import com.lorvivik.connexoon.conditionGroups.SLCheck
import com.lorvivik.connexoon.manager.LocalPreferenceManager
import com.lorvivik.connexoon_terrace.fragments.HomeFragment
import com.lorvivik.connexoon_terrace.fragments.LightFragment
import com.lorvivik.connexoon_terrace.fragments.TemperatureFragment
import com.lorvivik.connexoon_terrace.fragments.ifthen.LightProtection
import com.lorvivik.connexoon_terrace.fragments.ifthen.LightProtectionList
import com.lorvivik.connexoon_terrace.fragments.ifthen.TemperatureProtection
import com.lorvivik.connexoon_terrace.fragments.ifthen.TemperatureProtectionList
import java.nio.file.Files
import java.nio.file.Paths
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.cloud.CloudServer

/**
 * The light and temperature tabs, their protection rules and the check screen, on the house
 * screen after a login to the stand-in cloud.
 */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * Its waitFor returns whether the condition came true, which is why the calls are wrapped in
     * assertTrue.
     */
    private val app = AppDriver()
    private var server: CloudServer? = null
    /**
     * Set by openHouse from the activity that the launcher's next intent opens; top() and the
     * manual fragment transactions go through it.
     */
    private lateinit var house: FragmentActivity

    @After
    fun stop() {
        // Also called mid-test before a second openHouse, so that one test can run against two
        // setups.
        server?.stop()
    }

    /** Logs in on the stand-in (on a changed copy of its setup when given) and opens the house screen. */
    private fun openHouse(change: (JSONObject) -> Unit = {}) {
        // The change lambda edits the parsed JSON in place before it is written, for example
        // setting the first gateway's upToDate to false.
        val setup = JSONObject(Files.readString(Paths.get("stubs", "setup.json"))).also(change)
        // The edited setup goes to a new temp file, whose path Files.writeString returns, and the
        // server is started on that file.
        server = CloudServer.start(0, Files.writeString(Files.createTempFile("setup", ".json"), setup.toString()))
        // Set before app.launch(), so the launch begins with this server URL and the stored login.
        LocalPreferenceManager.getInstance().apply {
            selectedServer = server!!.url()
            setCommercialShown()
            setLogin(HouseTest.LOGIN, HouseTest.PASSWORD)
        }
        // Granted before launch, so the app finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        app.launch()
        // The cast fails at once if the launcher's next screen is not a FragmentActivity.
        house = app.open(app.nextIntent()!!) as FragmentActivity
        // The house counts as ready only once HomeFragment has all four child pages, because
        // page() looks up the light and temperature pages among them.
        assertTrue(app.waitFor { (top() as? HomeFragment)?.childFragmentManager?.fragments?.size == 4 })
    }

    /**
     * Null while content_frame is empty; every helper below goes through it.
     */
    private fun top(): Fragment? = house.supportFragmentManager.findFragmentById(R.id.content_frame)

    private inline fun <reified T : Fragment> await(): T {
        // Also waits for the fragment's view, because the findViewById helpers would throw on a
        // fragment without one; the message names the type that never appeared.
        assertTrue("no ${T::class.simpleName}", app.waitFor { top() is T && top()!!.view != null })
        return top() as T
    }

    /**
     * Searches the top fragment's children, not content_frame; first() throws if no child is a T.
     */
    private inline fun <reified T : Fragment> page(): T = top()!!.childFragmentManager.fragments.filterIsInstance<T>().first()

    /** Opens the home tab (2: light, 3: temperature) and presses the header's edit button. */
    private fun editTab(index: Int) {
        // The edit button acts on whichever tab the click just selected.
        top()!!.requireView().findViewById<LinearLayout>(R.id.home_menu)!!.getChildAt(index).performClick()
        app.tap(R.id.btn_home_edit)
    }

    private fun Fragment.list(id: Int) = requireView().findViewById<ListView>(id)!!

    /**
     * Clicks a view of this fragment; the waitFor call that follows has an always-true condition
     * and checks no state.
     */
    private fun Fragment.click(id: Int) {
        requireView().findViewById<View>(id)!!.performClick()
        app.waitFor(0) { true }
    }

    private fun Fragment.seek() = requireView().findViewById<SeekBar>(R.id.seek_value)!!

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id)!!.text.toString()

    /** The trigger of this label as the stand-in returned it, with the condition of its group (which the app labels alike). */
    private fun rule(label: String): Pair<SetupTrigger, ConditionGroupCondition> {
        // Assigned inside the polled lambda and read only after waitFor returned true, which needs
        // a pass where both parts were found, so it is never read uninitialised.
        lateinit var found: Pair<SetupTrigger, ConditionGroupCondition>
        assertTrue("no rule $label", app.waitFor {
            // Matches by label only; if two triggers share a label, the first in the manager's
            // list wins.
            val trigger = SetupTriggerManager.getInstance().triggers.firstOrNull { it.label == label }
            // The group must carry the trigger's label too; a group found by OID but labelled
            // differently counts as not yet synced, and polling goes on.
            val condition = ConditionGroupManager.getInstance().getConditionGroupById(trigger?.conditionGroupOID)
                ?.takeIf { it.label == label }?.conditions?.firstOrNull()
            if (trigger != null && condition != null) found = trigger to condition
            // The lambda's result: polling stops at the first pass that found both.
            trigger != null && condition != null
        })
        return found
    }

    @Test
    fun `the sensor tabs show the setup's values, and edit opens the rules or the no-gateway alert`() {
        openHouse()
        // These values come from the sensors in the seeded setup, formatted with their units.
        assertEquals("12000 lux", page<LightFragment>().text(R.id.txt_sensor_value))
        assertEquals("21.5 \u00B0C", page<TemperatureFragment>().text(R.id.txt_sensor_value))
        editTab(2)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connexoon_protection_sun),
            await<LightProtectionList>().text(R.id.txt_title))

        stop()
        // With the first gateway no longer up to date, edit shows the no-gateway alert instead of
        // the rule list, and the house stays on HomeFragment.
        openHouse { it.getJSONArray("gateways").getJSONObject(0).put("upToDate", false) }
        editTab(2)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.core_errors_js_configurationnogateway),
            app.dialog()?.message?.toString())
        assertTrue(top() is HomeFragment)
    }

    @Test
    fun `a light rule is saved on the stand-in, listed, and changed from its row`() {
        openHouse()
        editTab(2)
        val list = await<LightProtectionList>()
        list.click(R.id.txt_add)
        val editor = await<LightProtection>()
        // Sets the bar's step directly; the test expects step 12 to read 1000 lux.
        editor.seek().progress = 12
        assertEquals("1000 lux", editor.text(R.id.txt_seek_value))
        // img_right picks the lower-than comparison: the saved label uses '<' and the condition
        // LOWER_THAN.
        editor.click(R.id.img_right)
        val devices = editor.list(R.id.list_devices)
        // Finds the row by the Device's label rather than by position, so the device order in the
        // setup does not matter; first() fails if no device has that label.
        val screen = (0 until devices.count).first { (devices.adapter.getItem(it) as Device).getLabel() == "Terrace screen" }
        devices.performItemClick(null, screen, screen.toLong())
        editor.click(R.id.txt_ok)

        // The label combines sensor name, comparison and value. The rule is saved with a delay of
        // 480 and the chosen screen as its only action.
        val (trigger, condition) = rule("Terrace sun sensor < 1000 lux")
        assertEquals(480L, trigger.delay)
        assertEquals(listOf(SCREEN), trigger.actions.map { it.deviceUrl })
        assertEquals(listOf("io://1234-5678-9012/5283014", "core:LuminanceState", "1000", "LOWER_THAN", "STATIC"),
            listOf(condition.deviceUrl, condition.stateName, condition.stateValue, condition.operatorName, condition.type))
        // After saving, the list screen comes back and must show exactly this one rule once it
        // refreshes.
        val shown = await<LightProtectionList>()
        assertTrue(app.waitFor { shown.list(R.id.list_automation).count == 1 })

        shown.list(R.id.list_automation).performItemClick(null, 0, 0)
        val again = await<LightProtection>()
        // Reopening maps the stored 1000 back to step 12, the step it was saved from.
        assertEquals(12, again.seek().progress)
        again.seek().progress = 25
        // Step 25 with img_left gives '> 20000 lux' and GREATER_THAN.
        again.click(R.id.img_left)
        again.click(R.id.txt_ok)
        val (updated, changed) = rule("Terrace sun sensor > 20000 lux")
        // The same OID and a single trigger in total: editing a row updates the existing trigger
        // rather than adding a second one.
        assertEquals(trigger.oid, updated.oid)
        assertEquals("20000" to "GREATER_THAN", changed.stateValue to changed.operatorName)
        assertEquals(1, SetupTriggerManager.getInstance().triggers.size)
    }

    @Test
    fun `a temperature rule is saved as a decimal, and stored values out of the range open at the bar's ends`() {
        openHouse {
            // Seeds a 'Hot' trigger and its group, whose stored value of 80 lies above what the
            // bar shows.
            it.put("conditionGroups", JSONArray().put(JSONObject("""{"oid":"cg-hot","label":"Hot","conditions":[
                {"deviceURL":"io://1234-5678-9012/7106452","stateName":"core:TemperatureState","stateValue":"80",
                 "operator":"GREATER_THAN","type":"STATIC"}]}""")))
            it.put("triggers", JSONArray().put(JSONObject(
                """{"oid":"tr-hot","label":"Hot","conditionGroupOID":"cg-hot","enabled":true,"delay":0,"actions":[]}""")))
        }
        editTab(3)
        val list = await<TemperatureProtectionList>()
        assertTrue(app.waitFor { list.list(R.id.list_automation).count == 1 })
        list.list(R.id.list_automation).performItemClick(null, 0, 0)
        val hot = await<TemperatureProtection>()
        // The stored 80 opens at progress 80, the bar's end, whose label reads 60 ℃.
        assertEquals(80, hot.seek().progress)
        assertEquals("60 \u2103", hot.text(R.id.txt_seek_value))
        hot.click(R.id.imgbtn_back)

        await<TemperatureProtectionList>().click(R.id.txt_add)
        val editor = await<TemperatureProtection>()
        // Step 45 is saved as the decimal string '25.0' with GREATER_THAN, the comparison used
        // when no side is chosen, and with no delay.
        editor.seek().progress = 45
        editor.click(R.id.txt_ok)
        val (trigger, condition) = rule("Terrace temperature > 25.0 \u2103")
        assertEquals(0L, trigger.delay)
        assertEquals("25.0" to "GREATER_THAN", condition.stateValue to condition.operatorName)
    }

    @Test
    fun `the checks are synced to the condition groups, and refused at 40 groups`() {
        openHouse()
        // Put into content_frame by hand, with a back-stack entry so that back returns to
        // HomeFragment.
        house.supportFragmentManager.beginTransaction().replace(R.id.content_frame, ConditionGroupFragment()).addToBackStack(null).commit()
        val checks = await<ConditionGroupFragment>().list(R.id.list_condition)
        // The check list has exactly two items, screens then sun, identified by their label
        // resources.
        assertEquals(listOf(R.string.connexoon_check_screens, R.string.connexoon_check_sun),
            (0 until checks.count).map { (checks.adapter.getItem(it) as SLCheck).labelRes })
        // Rows are built through the adapter's getView with no recycled view, and their controls
        // are clicked. The effect is seen only in what OK syncs.
        val screens = checks.adapter.getView(0, null, checks)
        screens.findViewById<ToggleButton>(R.id.cgtoggle1)!!.performClick()
        screens.findViewById<ImageView>(R.id.csoption2)!!.performClick()
        // The sun check is switched on with its default option.
        checks.adapter.getView(1, null, checks).findViewById<ToggleButton>(R.id.cgtoggle1)!!.performClick()
        top()!!.click(R.id.txt_ok)
        await<HomeFragment>()
        // Each active check becomes its own condition group with a single condition, so two checks
        // give two groups.
        assertTrue(app.waitFor { ConditionGroupManager.getInstance().conditions.size == 2 })
        val conditions = ConditionGroupManager.getInstance().conditions.map { it.conditions.single() }
        // Compared as a set, so the groups' order is not checked: the screen check tests for
        // 'open' with EQUALS, and the sun check tests the sensor above 20000.
        assertEquals(setOf(Triple(SCREEN, "open", "EQUALS"), Triple("io://1234-5678-9012/5283014", "20000", "GREATER_THAN")),
            conditions.map { Triple(it.deviceUrl, it.stateValue, it.operatorName) }.toSet())

        house.supportFragmentManager.beginTransaction().replace(R.id.content_frame, ConditionGroupFragment()).addToBackStack(null).commit()
        val again = await<ConditionGroupFragment>().list(R.id.list_condition)
        val shown = (0 until again.count).map { again.adapter.getItem(it) as SLCheck }
        // Reopened, both checks show as active. The screen check keeps its second option
        // (isFirstOption false) and the sun check its first.
        assertEquals(listOf(true to false, true to true), shown.map { it.isActivated to it.isFirstOption })
        again.adapter.getView(1, null, again).findViewById<ToggleButton>(R.id.cgtoggle1)!!.performClick()
        top()!!.click(R.id.txt_ok)
        await<HomeFragment>()
        // Switching the sun check off removes its group and leaves only the screen group.
        assertTrue(app.waitFor { ConditionGroupManager.getInstance().conditions.size == 1 })

        // The app is left while the sync runs: back on it, the progress is gone and back leaves the screen.
        house.supportFragmentManager.beginTransaction().replace(R.id.content_frame, ConditionGroupFragment()).addToBackStack(null).commit()
        val left = await<ConditionGroupFragment>()
        left.list(R.id.list_condition).let { it.adapter.getView(1, null, it).findViewById<ToggleButton>(R.id.cgtoggle1)!!.performClick() }
        // The server holds its answers, so the sync is still running when the app goes to the
        // background.
        server!!.holdAnswers(1000)
        left.click(R.id.txt_ok)
        app.home()
        // The sync still completes while the app is away, restoring the sun group.
        assertTrue(app.waitFor { ConditionGroupManager.getInstance().conditions.size == 2 })
        app.reopen()
        // Checked on the fragment instance that started the sync; !! throws if it never created a
        // progress dialog.
        assertFalse(left.progressDialog!!.isShowing)
        house.onBackPressed()
        assertTrue(app.waitFor { top() is HomeFragment })

        stop()
        openHouse { setup ->
            setup.put("conditionGroups", JSONArray().apply {
                // Forty groups without conditions fill the setup, so pressing OK must show the
                // limit alert and keep the check screen.
                repeat(40) { put(JSONObject().put("oid", "cg-$it").put("label", "Check $it").put("conditions", JSONArray())) }
            })
        }
        house.supportFragmentManager.beginTransaction().replace(R.id.content_frame, ConditionGroupFragment()).addToBackStack(null).commit()
        await<ConditionGroupFragment>().click(R.id.txt_ok)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connexoon_common_check_alert_limit),
            app.dialog()?.message?.toString())
        assertTrue(top() is ConditionGroupFragment)
    }

    companion object {
        /**
         * The terrace screen's device URL: the action of the light rule and the device of the
         * screen check.
         */
        const val SCREEN = "io://1234-5678-9012/1175523"
    }
}
