/*
 * Robolectric tests of app screens and helpers, driven through AppDriver and often run against a
 * CloudServer loaded from an edited copy of stubs/setup.json. logIn builds that setup, stores the
 * server address and credentials in LocalPreferenceManager and launches through the splash. get
 * then reads the server's API with the account token, to check what the app changed there.
 * ServicesActivity.serviceType and Connexoon.APP_TYPE are static, so stop resets them after each
 * test, and serviceType is always set before the intro activity is opened. Taps that post work
 * idle the main looper so fragment changes have happened before the assertions.
 */
package com.lorvivik.connexoon

import android.Manifest
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.text.Spanned
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.drarefen.epos.manager.DeviceManager
import com.lorvivik.connexoon.activities.services.ServicesActivity
import com.lorvivik.connexoon.activities.services.ServicesIntroActivity
import com.lorvivik.connexoon.adapters.TaHomaMigrationDevice
import com.lorvivik.connexoon.alldevices.CPositionableAndLockableSlidingWindow
import com.lorvivik.connexoon.alldevices.views.PositionableSlidingWindowView
import com.lorvivik.connexoon.commercial.CommercialSensorFragment
import com.lorvivik.connexoon.device.helper.DeviceImageHelper
import com.lorvivik.connexoon.device.interfaces.CDevice
import com.lorvivik.connexoon.fragments.services.ServicesKnowMoreFragment
import com.lorvivik.connexoon.fragments.services.ServicesStepOneFragment
import com.lorvivik.connexoon.fragments.settings.rename.AlternateControllable
import com.lorvivik.connexoon.fragments.settings.rename.DeviceRenamHelper
import com.lorvivik.connexoon.manager.LocalPreferenceManager
import com.lorvivik.connexoon.manager.startup.StartUpGooglePin
import com.lorvivik.connexoon.migration.TaHomaMigrationManager
import com.lorvivik.connexoon.models.RatingModel
import com.lorvivik.connexoon_terrace.AppDriver
import com.lorvivik.drarefen.enums.SteerType
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.cloud.CloudServer

/**
 * The partner services and the Google PIN, the device rename helper, the commercial sensor page,
 * the sliding window, the migration invitation and tile, and the rating payload, against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {

    private val app = AppDriver()
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Null in tests that never call logIn; stop then skips it.
     */
    private var server: CloudServer? = null

    @After
    fun stop() {
        server?.stop()
        // Both are static, so they are set back to GOOGLE_ASSISTANT and TERRACE for the tests that
        // follow.
        ServicesActivity.serviceType = ServicesActivity.Services.GOOGLE_ASSISTANT
        Connexoon.APP_TYPE = Connexoon.Type.TERRACE
    }

    /** Starts the stand-in on a changed copy of its setup and logs in as a returning user through the splash. */
    private fun logIn(change: (JSONObject) -> Unit = {}) {
        // change edits the parsed setup before it is written to a temp file and the server is
        // started with it. Each test thus gets its own devices or secrets without touching
        // stubs/setup.json.
        val json = JSONObject(Files.readString(Paths.get("stubs", "setup.json"))).also(change)
        server = CloudServer.start(0, Files.writeString(Files.createTempFile("setup", ".json"), json.toString()))
        val prefs = LocalPreferenceManager.getInstance()
        prefs.selectedServer = server!!.url()
        // The commercial flag, the stored login and the storage permission are all set before
        // launch. The launch must then end with an intent for HouseActivity.
        prefs.setCommercialShown()
        prefs.setLogin(LOGIN, PASSWORD)
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        app.launch()
        assertEquals("com.lorvivik.connexoon_terrace.activities.HouseActivity", app.nextIntent()?.component?.className)
    }

    /** Reads the stand-in's API with the account's own token. */
    private fun get(path: String): String {
        // Builds the API address from the server URL. For an error status, reading inputStream
        // throws an IOException, which fails the test.
        val connection = URL("${server!!.url()}/enduser-mobile-web/enduserAPI/$path").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer $TOKEN")
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }

    /**
     * The secrets stored for the Google.smarthome scope, as JSON objects; an empty list means no
     * PIN is stored.
     */
    private fun pins(): List<JSONObject> = JSONArray(get("setup/secrets?scope=Google.smarthome")).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    private fun text(id: Int): CharSequence = app.screen.findViewById<TextView>(id).text

    private fun string(id: Int) = context.getString(id)

    /** The text's bold parts, as the markup of the strings asks. */
    private fun bold(text: CharSequence): List<String> = (text as Spanned).getSpans(0, text.length, StyleSpan::class.java)
        .filter { it.style == Typeface.BOLD }.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }

    /**
     * Every child of the layout is cast to TextView, so a child of another type would throw.
     */
    private fun lines(id: Int): List<CharSequence> = app.screen.findViewById<LinearLayout>(id).let { l -> (0 until l.childCount).map { (l.getChildAt(it) as TextView).text } }

    /** Taps a view and runs what the tap posted (a fragment transaction, for instance). */
    private fun tap(id: Int) {
        app.tap(id)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openIntro(type: ServicesActivity.Services) {
        // serviceType is set before the activity is opened, so the intro shows the chosen service.
        ServicesActivity.serviceType = type
        app.open(Intent(context, ServicesIntroActivity::class.java))
    }

    @Test
    fun `a person picks Google, reads its introduction and steps, and opens its store page and the compatibilities`() {
        logIn()
        app.open(Intent(context, ServicesActivity::class.java))
        val list = app.screen.findViewById<ListView>(R.id.list_services)
        // With this setup the list holds one row, for GOOGLE_ASSISTANT. Clicking it sets
        // serviceType, and app.next then follows to the intro.
        assertEquals(1, list.adapter.count)
        val row = list.adapter.getView(0, null, list)
        assertEquals(string(R.string.service_google_assistant), row.findViewById<TextView>(R.id.text).text)
        list.performItemClick(row, 0, 0)
        assertEquals(ServicesActivity.Services.GOOGLE_ASSISTANT, ServicesActivity.serviceType)
        app.next()
        assertEquals(string(R.string.service_google_voice_phrase), text(R.id.txt_service_intro_illustration_subtitle))
        // The detail holds exactly one bold part, the read-more text, and one clickable span.
        val detail = text(R.id.txt_service_intro_illustration_detail) as Spanned
        assertEquals(listOf(string(R.string.service_intro_read_more)), bold(detail))
        assertEquals(1, detail.getSpans(0, detail.length, ClickableSpan::class.java).size)

        // tap idles the looper, so the step-one fragment transaction has run before its views are
        // read.
        tap(R.id.iv_service_intro_go_1)
        assertTrue((app.screen as ServicesIntroActivity).supportFragmentManager.fragments.last() is ServicesStepOneFragment)
        assertTrue(text(R.id.txt_service_step_1_description).contains("Link Connexoon in the Google Home app."))
        val steps = lines(R.id.lv_service_step_1_step_1_desc)
        assertEquals(5, steps.size)
        // The first step line is numbered from 1, and only its app name is bold. The second step
        // section is hidden for this service.
        assertEquals("1. Open the Google Home app.", steps[0].toString())
        assertEquals(listOf("Google Home"), bold(steps[0]))
        assertEquals(listOf("Connexoon", "account"), bold(steps[4]).sorted())
        assertEquals(View.GONE, app.screen.findViewById<View>(R.id.txt_service_step_1_step_2).visibility)

        // These buttons start activities, and their intents are read back through app.nextIntent.
        // The first one is a store link and the second opens the web view with a url extra.
        app.tap(R.id.btn_service_step_1_go_to_app)
        assertEquals("market://details?id=com.google.android.apps.googleassistant&hl=en", app.nextIntent()?.dataString)
        app.tap(R.id.btn_service_step_1_google_compatabilities)
        val web = app.nextIntent()!!
        assertEquals("com.lorvivik.connexoon.activities.TaHomaWebViewClient", web.component?.className)
        assertEquals("https://support.example/fr_v4/file.cfm/?contentID=432792", web.getStringExtra("url"))
    }

    @Test
    fun `Alexa's tips and three steps carry their own lines and marks, and read more opens its page`() {
        // Opened without logIn. The AMAZON_ALEXA tip carries one colour span over the quoted
        // phrase, and no PIN view is shown.
        openIntro(ServicesActivity.Services.AMAZON_ALEXA)
        val tips = text(R.id.txt_service_info) as Spanned
        assertEquals("Tip: say \"Alexa, discover my devices\" after adding a device.", tips.toString())
        val blue = tips.getSpans(0, tips.length, ForegroundColorSpan::class.java).single()
        assertEquals("\"Alexa, discover my devices\"", tips.substring(tips.getSpanStart(blue), tips.getSpanEnd(blue)))
        assertEquals(View.GONE, app.screen.findViewById<View>(R.id.pin_view).visibility)

        tap(R.id.txt_service_intro_go_1)
        // Each step line must hold exactly one bold part, since single() fails otherwise. The
        // third step's fourth line is numbered "2." and holds two bold parts.
        assertEquals(listOf("menu", "Skills and Games", "Connexoon", "Enable to use"), lines(R.id.lv_service_step_1_step_1_desc).map { bold(it).single() })
        assertEquals(listOf("Devices", "+", "Add device", "Discover devices"), lines(R.id.lv_service_step_1_step_2_desc).map { bold(it).single() })
        val step3 = lines(R.id.lv_service_step_1_step_3_desc)
        assertEquals(4, step3.size)
        assertEquals(listOf("Add group", "Save"), bold(step3[3]).sorted())
        assertEquals("2. Tap Add group and Save.", step3[3].toString())

        // Back returns to the intro. Clicking the read-more span directly then opens
        // ServicesKnowMoreFragment with the AMAZON_ALEXA text.
        app.screen.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val detail = text(R.id.txt_service_intro_illustration_detail) as Spanned
        detail.getSpans(0, detail.length, ClickableSpan::class.java).single().onClick(app.screen.findViewById(R.id.txt_service_intro_illustration_detail))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((app.screen as ServicesIntroActivity).supportFragmentManager.fragments.last() is ServicesKnowMoreFragment)
        assertEquals(string(R.string.service_know_more_alexa), text(R.id.txt_service_text_content))
    }

    @Test
    fun `IFTTT's step one opens, with two bold parts in its third line`() {
        openIntro(ServicesActivity.Services.IFTTT)
        tap(R.id.txt_service_intro_go_1)
        assertTrue((app.screen as ServicesIntroActivity).supportFragmentManager.fragments.last() is ServicesStepOneFragment)
        assertEquals(listOf("Connexoon", "Then That"), bold(lines(R.id.lv_service_step_1_step_1_desc)[2]).sorted())
    }

    @Test
    fun `the Google PIN is refused under four digits, then set and changed on the stand-in`() {
        logIn()
        app.open(Intent(context, ServicesActivity::class.java))
        // Waits until StartUpGooglePin reports the service as active and unlocked before the intro
        // is opened, so the PIN field is editable.
        assertTrue(app.waitFor(10) { StartUpGooglePin.getInstance().let { it.isGoogleActivate && !it.isSecretLocked } })
        openIntro(ServicesActivity.Services.GOOGLE_ASSISTANT)
        assertEquals(string(R.string.service_google_pin_set), text(R.id.pin_title))
        val pin = app.screen.findViewById<EditText>(R.id.pin_edit)
        fun enter(value: String) {
            pin.setText(value)
            pin.onEditorAction(EditorInfo.IME_ACTION_DONE)
        }

        // Three digits are refused. waitFor with a condition that never holds just lets a second
        // pass, after which the server still has no secret.
        enter("123")
        app.waitFor(1) { false }
        assertTrue(pins().isEmpty())

        // Four digits are stored as one PIN_CODE secret, and the title switches to the change
        // text. The field masks the PIN until pin_button removes the mask.
        enter("1234")
        assertTrue(app.waitFor(10) { text(R.id.pin_title) == string(R.string.service_google_pin_change) })
        assertEquals(listOf("1234"), pins().map { it.getString("value") })
        assertEquals("PIN_CODE", pins()[0].getString("type"))
        assertTrue(pin.transformationMethod is PasswordTransformationMethod)
        app.tap(R.id.pin_button)
        assertNull(pin.transformationMethod)
        assertEquals("1234", pin.text.toString())

        // A five-digit value replaces the stored PIN rather than adding a second one.
        enter("98765")
        assertTrue(app.waitFor(10) { pins().map { it.getString("value") } == listOf("98765") })
    }

    @Test
    fun `a PIN blocked by the assistant is unlocked on the stand-in`() {
        // The setup starts with a locked PIN_CODE secret. The title then shows the blocked text
        // with the field disabled, and pin_button unlocks the secret on the server.
        logIn { setup ->
            setup.put("secrets", JSONArray().put(JSONObject().put("oid", "pin-1").put("label", "SetupLabel").put("userName", LOGIN)
                .put("scope", "Google.smarthome").put("targetType", "SETUP").put("type", "PIN_CODE").put("value", "4321").put("locked", true)))
        }
        app.open(Intent(context, ServicesActivity::class.java))
        assertTrue(app.waitFor(10) { StartUpGooglePin.getInstance().isSecretLocked })
        openIntro(ServicesActivity.Services.GOOGLE_ASSISTANT)
        assertEquals(string(R.string.service_google_pin_blocked), text(R.id.pin_title))
        assertFalse(app.screen.findViewById<EditText>(R.id.pin_edit).isEnabled)

        app.tap(R.id.pin_button)
        assertTrue(app.waitFor(10) { text(R.id.pin_title) == string(R.string.service_google_pin_change) })
        assertFalse(pins().single().getBoolean("locked"))
    }

    @Test
    fun `the rename helper maps the stand-in's alternatives to labels and pictures`() {
        // Three alternatives are appended to the OnOff list. The check below expects the gate and
        // rolling door entries after the light entry, and the cyclic receiver to be left out.
        logIn { setup ->
            setup.getJSONObject("alternativeControllables").getJSONArray("io:OnOffIOComponent")
                .put(JSONObject().put("controllableName", "io:GateOpenerIOComponent"))
                .put(JSONObject().put("controllableName", "io:RollingDoorOpenerIOComponent"))
                .put(JSONObject().put("controllableName", "io:CyclicStandardReceiverIOComponent"))
        }
        val plug = DeviceManager.getInstance().getDeviceByUrl("io://1234-5678-9012/6640198")!!
        var alternates: List<AlternateControllable>? = null
        // getAlternate returns null at once and hands the list to the callback later, which is why
        // the test waits for it.
        assertNull(DeviceRenamHelper.getAlternate(plug) { alternates = it })
        assertTrue(app.waitFor(10) { alternates != null })
        val found = alternates!!
        assertEquals(listOf("io:OnOffLightIOComponent", "io:GateOpenerIOComponent", "io:RollingDoorOpenerIOComponent"), found.map { it.name })
        // The light entry has labelRes -1 and no image. The gate and garage entries map to their
        // string resources and to state pictures compared pixel for pixel with sameAs.
        assertEquals(listOf(-1, R.string.core_common_js_uiclasses_gate_0, R.string.core_common_js_uiclasses_garagedoor_0), found.map { it.labelRes })
        assertNull(found[0].image)
        assertTrue(found[1].image.sameAs(DeviceImageHelper.getBitmap(R.drawable.device_state_positionablegatewithpedestrianposition_100)))
        assertTrue(found[2].image.sameAs(DeviceImageHelper.getBitmap(R.drawable.device_state_positionablegaragedoor_50)))
        // addCurrentTypeToList is false for null and true for the plug device.
        assertFalse(DeviceRenamHelper.addCurrentTypeToList(null))
        assertTrue(DeviceRenamHelper.addCurrentTypeToList(plug))
    }

    @Test
    fun `the sensor page shows the Terrace texts and picture, and only empty texts outside Terrace and Window`() {
        // Each call hosts a new fragment in a fresh activity and commits it with commitNow, so its
        // view exists as soon as page returns.
        fun page(): CommercialSensorFragment {
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            return CommercialSensorFragment().also { activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
        }
        // Under the default TERRACE type, the page shows a window title, Terrace content and the
        // luminance sensor picture, with the toggle hidden.
        val view = page().requireView()
        assertEquals(string(R.string.connexoon_window_starter_page5_title), view.findViewById<TextView>(R.id.commercial_title).text)
        assertEquals(string(R.string.connexoon_terrace_starter_page6_content), view.findViewById<TextView>(R.id.commercial_content).text)
        assertTrue((view.findViewById<ImageView>(R.id.commercial_device).drawable as BitmapDrawable).bitmap.sameAs(DeviceImageHelper.getBitmap(R.drawable.sensor_luminancesensor_100)))
        assertEquals(View.GONE, view.findViewById<View>(R.id.commercial_toggle_layout).visibility)

        // Under ACCESS the content text is empty; stop puts TERRACE back afterwards.
        Connexoon.APP_TYPE = Connexoon.Type.ACCESS
        assertEquals("", page().requireView().findViewById<TextView>(R.id.commercial_content).text.toString())
    }

    @Test
    fun `the sliding window shows its position and lock, names its commands and moves on the stand-in`() {
        // WINDOW is added to the setup and then read back from the server, so the device is built
        // from the server's JSON rather than from the constant.
        logIn { setup -> setup.getJSONArray("devices").put(JSONObject(WINDOW)) }
        val window = CPositionableAndLockableSlidingWindow(JSONObject(get("setup/devices/" + URLEncoder.encode(WINDOW_URL, "UTF-8"))))
        // At closure 100 and locked, the picture is the locked full-position one.
        assertTrue(window.createImageToShow().sameAs(DeviceImageHelper.getBitmap(R.drawable.device_state_positionableandlockableslidingwindow_100_locked)))
        val drawables = listOf(R.drawable.device_state_positionableandlockableslidingwindow_50, R.drawable.device_state_positionableandlockableslidingwindow_100_unlocked,
            R.drawable.device_state_positionableandlockableslidingwindow_100, R.drawable.device_state_positionableandlockableslidingwindow_secured_ventilation)
        // getImage chooses from a position and three flags. Position 55 gives the picture for 50,
        // and the call with all three flags true gives the secured ventilation picture.
        assertEquals(drawables, listOf(CPositionableAndLockableSlidingWindow.getImage(55, false, false, true, window),
            CPositionableAndLockableSlidingWindow.getImage(100, false, false, true, window), CPositionableAndLockableSlidingWindow.getImage(100, false, true, false, window),
            CPositionableAndLockableSlidingWindow.getImage(100, true, true, true, window)))
        // getCommandLabel gives Open for 0 and Close for 100. For 40 it gives the low-speed label
        // when the third argument is true, and the ventilation label when the second is true.
        assertEquals(listOf("Open", "Close", "Set at 40% - low speed", "Position Ventilation"), listOf(
            CPositionableAndLockableSlidingWindow.getCommandLabel(0, false, true), CPositionableAndLockableSlidingWindow.getCommandLabel(100, false, false),
            CPositionableAndLockableSlidingWindow.getCommandLabel(40, false, true), CPositionableAndLockableSlidingWindow.getCommandLabel(40, true, false)))
        assertEquals(CDevice.LORVIVIK_ORANGE, window.getResourceColorId())

        // The control view starts at the device's closure of 100. Setting 40 with discrete checked
        // and calling update must lead the server to report ClosureState 40.
        val view = window.getControlViewForAction(context, null, SteerType.DEVICE) as PositionableSlidingWindowView
        assertEquals(100, view.findViewById<SeekBar>(R.id.seek_sliding_window_position).progress)
        view.findViewById<SeekBar>(R.id.seek_sliding_window_position).progress = 40
        view.findViewById<CheckBox>(R.id.check_sliding_window_discrete).isChecked = true
        window.update(view)
        assertTrue(app.waitFor(10) {
            JSONObject(get("setup/devices/" + URLEncoder.encode(WINDOW_URL, "UTF-8"))).getJSONArray("states").let { s ->
                (0 until s.length()).any { s.getJSONObject(it).let { st -> st.getString("name") == "core:ClosureState" && st.getInt("value") == 40 } }
            }
        })
    }

    @Test
    fun `the migration invitation opens the landing page, and once ignored it is not shown again for the gateway`() {
        logIn()
        // A bare activity hosts the sheet. Its go link must start an ACTION_VIEW intent whose
        // address ends with the migration page code, while text_more stays hidden.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        TaHomaMigrationManager.showMigrationDialog(activity)
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.text_more).visibility)
        sheet.findViewById<View>(R.id.text_go).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(page.dataString!!.endsWith("&pagecode=migration_apps_connexoon"))

        // Ignoring closes the sheet and stores "true" under a key that carries the gateway id. A
        // second call opens no new dialog, so the latest dialog is still the same sheet.
        sheet.findViewById<View>(R.id.text_ignore).performClick()
        assertFalse(sheet.isShowing)
        assertEquals("true", LocalPreferenceManager.getInstance().getCrypte("ignore_migration_v3_1234-5678-9012"))
        TaHomaMigrationManager.showMigrationDialog(activity)
        assertTrue(ShadowDialog.getLatestDialog() === sheet)
    }

    @Test
    fun `the move tile names the migration, in green, with its picture and no controls`() {
        // setLabel does not change the label, which stays the migration string. The tile reports
        // green, the migrate picture and a control view that is not a ViewGroup.
        val tile = TaHomaMigrationDevice()
        tile.setLabel("Other")
        assertEquals(string(R.string.migration_pass_tahoma), tile.getLabel())
        assertEquals(CDevice.LORVIVIK_GREEN, tile.getResourceColorId())
        assertTrue(tile.createImageToShow().sameAs(DeviceImageHelper.getBitmap(R.drawable.ic_migrate_to_tahoma)))
        assertFalse(tile.getControlViewForAction(context, null, null) is android.view.ViewGroup)
    }

    @Test
    fun `the rating payload goes to and from JSON`() {
        // platform is left out of the JSON and reads back as "". A missing rate reads as "0", and
        // toJson(null) gives an empty object.
        val model = RatingModel().apply { rate = "4"; comment = "Nice"; date = "2025-06-01"; version = "1.8.10(93)" }
        val json = RatingModel.toJson(model)
        assertFalse(json.has("platform"))
        val back = RatingModel.fromJson(json.toString())
        assertEquals(listOf("4", "Nice", "", "2025-06-01", "1.8.10(93)"), listOf(back.rate, back.comment, back.platform, back.date, back.version))
        assertEquals("0", RatingModel.fromJson("{}").rate)
        assertEquals("{}", RatingModel.toJson(null).toString())
    }

    /**
     * Account, token and sliding window shared by the tests. WINDOW starts at closure 100, locked
     * and closed, and has one command that takes two parameters.
     */
    companion object {
        const val LOGIN = "terrace@example.com"
        const val PASSWORD = "terrace"
        const val TOKEN = "terrace-access-token-0001"
        const val WINDOW_URL = "io://1234-5678-9012/4411220"
        val WINDOW = """{"deviceURL":"$WINDOW_URL","label":"Kitchen window","controllableName":"io:SlidingWindowIOComponent",
            "widget":"PositionableAndLockableSlidingWindow","uiClass":"Window","placeOID":"e3a91d47-6c2b-4b8f-a5d0-7f1c2e9b8a13",
            "available":true,"enabled":true,"type":1,"oid":"7d1c2e9b-0000-4b8f-a5d0-7f1c2e9b8a99",
            "states":[{"name":"core:ClosureState","type":"INTEGER","value":100},{"name":"core:LockedUnlockedState","type":"STRING","value":"locked"},
            {"name":"core:OpenClosedSecuredVentilationState","type":"STRING","value":"closed"}],
            "definition":{"commands":[{"commandName":"setPositionAndLinearSpeed","nparams":2}],"states":[]}}"""
    }
}
