/*
 * Logs in through the splash with stored credentials before each test and opens the house screen.
 * Each ambiance editor step is then shown directly in its content_frame. Step 1 takes a photo
 * through the camera intent, and step 2 picks an icon or a gallery photo. Step 3 names the
 * ambiance and creates or updates its action group on a local CloudServer. Other tests cover a
 * gallery load still running while the photo tab opens, a failing create, an empty name and the
 * 40-group limit. logInToHouse clears the ambiance singleton that Robolectric keeps between tests.
 */
package com.lorvivik.connexoon_terrace

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.widget.GridView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.drarefen.epos.manager.ActionGroupManager
import com.drarefen.epos.utils.FileUtils
import com.lorvivik.connexoon.manager.LocalPreferenceManager
import com.squareup.picasso.PicassoProvider
import com.lorvivik.connexoon_terrace.camera.CameraImageManager
import com.lorvivik.connexoon_terrace.camera.CameraImagesFragment
import com.lorvivik.connexoon_terrace.camera.CameraScenarioCreateFragment
import com.lorvivik.connexoon_terrace.camera.modified.CameraFragmentModified
import com.lorvivik.connexoon_terrace.camera.modified.CameraScenarioCreateFragmentModified
import com.lorvivik.connexoon_terrace.manager.TerraceAmbianceManager
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.cloud.CloudServer

/**
 * The ambiance editor (photo or icon, device actions, create or update the group) on the
 * house screen, against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner::class)
class EditorTest {

    /**
     * A new driver for each test instance, so its screen and clock start afresh.
     */
    private val app = AppDriver()
    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var server: CloudServer
    /**
     * Set by logInToHouse; every editor step is shown in this activity.
     */
    private lateinit var house: FragmentActivity

    @Before
    fun logIn() {
        // The phone starts the manifest's providers with the app (Picasso's gives it its context); Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // A fresh server on a free port for each test, stopped in stop.
        server = CloudServer.start(0)
        house = logInToHouse(app, server)
    }

    @After
    fun stop() = server.stop()

    /** Opens an editor step on the house screen, as the ambiance grid's tile does. */
    private fun show(fragment: Fragment): Fragment {
        // addToBackStack lets a test pop back to the previous step, as the step 2 test does;
        // commit is asynchronous, so the looper runs once afterwards.
        house.supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        app.waitFor(0) { true }
        return fragment
    }

    /**
     * Which step a tap led to is read from the fragment now in content_frame.
     */
    private fun onScreen(): Fragment? = house.supportFragmentManager.findFragmentById(R.id.content_frame)

    private fun tap(id: Int) {
        // The view is looked up in the current step's own view, then the looper runs once for the
        // click's posted work.
        onScreen()!!.requireView().findViewById<android.view.View>(id).performClick()
        app.waitFor(0) { true }
    }

    /** Lets the 6 s wait of the last step pass, so that the devices' current actions are listed. */
    private fun listActions() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))

    /** Taps a cell of the grid, as shown. */
    private fun pick(grid: GridView, position: Int) = grid.performItemClick(
        grid.getChildAt(position - grid.firstVisiblePosition) ?: grid.adapter.getView(position, null, grid), position, position.toLong())

    /**
     * Both step 3 fragments hold their name field under the id input.
     */
    private fun typeName(name: String) =
        onScreen()!!.requireView().findViewById<android.widget.EditText>(R.id.input).setText(name)

    @Test
    fun `step 1 asks for the camera, takes a photo, stores it in the media store and goes on with it`() {
        // Camera is denied first, so the first snap has to ask for it.
        shadowOf(context).denyPermissions(Manifest.permission.CAMERA)
        show(CameraFragmentModified().apply { setValues(0, 1) })
        tap(R.id.snap)
        // The request is recorded on the house activity that hosts the fragment.
        assertTrue(shadowOf(house).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        // With the permission granted, the second snap starts the capture intent.
        tap(R.id.snap)
        val camera = shadowOf(house).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        assertEquals(101, camera.requestCode)
        // Hands an 8×8 bitmap back under the "data" extra, as a camera app returns a thumbnail,
        // for request code 101.
        shadowOf(house).receiveResult(camera.intent, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        assertTrue(shadowOf(context.contentResolver).insertStatements.any { it.uri.toString().startsWith("content://media") })
        tap(R.id.txt_ok)
        // OK goes on to the modified step 3 with the photo.
        assertTrue(onScreen() is CameraScenarioCreateFragmentModified)
    }

    @Test
    fun `step 2 lists the 20 icons and the gallery's photos, and goes on with the one picked`() {
        // Two 8×8 bitmaps put into the media store, so the gallery lists exactly two.
        repeat(2) { MediaStore.Images.Media.insertImage(context.contentResolver, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "photo$it", null) }
        // initialize reads the gallery asynchronously; the wait checks that its uri list reached
        // 2.
        CameraImageManager.getInstance().initialize()
        assertTrue(app.waitFor(5) { CameraImageManager.getInstance().uri.size == 2 })
        show(CameraImagesFragment.newInstance(0, 2))
        val grid = onScreen()!!.requireView().findViewById<GridView>(R.id.grid)
        // the 20 icons, added again by each test's application to a static list that Robolectric keeps
        assertEquals(ConnexoonT.ScenarioDefaultIconsRes.size, grid.adapter.count)
        assertEquals(0, grid.adapter.count % 20)
        // Icon 5 and then OK lead to CameraScenarioCreateFragment, the icon path.
        pick(grid, 5)
        tap(R.id.txt_ok)
        assertTrue(onScreen() is CameraScenarioCreateFragment)
        // Back to the image step, to try the photo tab.
        house.supportFragmentManager.popBackStackImmediate()
        tap(R.id.txt_photos)
        val photos = onScreen()!!.requireView().findViewById<GridView>(R.id.grid)
        assertEquals(2, photos.adapter.count)
        // Picking a photo goes on by itself without OK, to the modified step for photos.
        pick(photos, 1)
        app.waitFor(0) { true }
        assertTrue(onScreen() is CameraScenarioCreateFragmentModified)
    }

    @Test
    fun `the photo tab shows the gallery as it stood while a new load reads it`() {
        // FakeMediaStore is registered under MediaStore.AUTHORITY, so the gallery's queries reach
        // it; the first load finds three images.
        Robolectric.buildContentProvider(FakeMediaStore::class.java).create(MediaStore.AUTHORITY)
        CameraImageManager.getInstance().initialize()
        assertTrue(app.waitFor(5) { CameraImageManager.getInstance().uri.size == 3 })
        // The next load is made to wait inside FakeMediaStore: the test waits on reached, then
        // opens the photo tab while that load is held.
        val hold = FakeMediaStore.Hold().also { FakeMediaStore.hold = it }
        try {
            CameraImageManager.getInstance().initialize()
            assertTrue(hold.reached.await(5, TimeUnit.SECONDS))
            show(CameraImagesFragment.newInstance(0, 2))
            tap(R.id.txt_photos)
            // The tab shows the three photos of the finished load, not the result of the one still
            // reading.
            assertEquals(3, onScreen()!!.requireView().findViewById<GridView>(R.id.grid).adapter.count)
        } finally {
            // Runs even when an assertion fails, so the held load is released and later queries
            // are not held.
            hold.released.countDown()
            FakeMediaStore.hold = null
        }
    }

    @Test
    fun `step 3 creates the ambiance with its icon and the devices' actions, then goes back`() {
        // Groups from the served setup are already loaded, so the check below counts from here.
        val before = ActionGroupManager.getInstance().actionGroups.size
        // The first argument comes back below as imagePresetPosition in the group's metadata.
        show(CameraScenarioCreateFragment.newInstance(2, 2, 1))
        typeName("Brunch")
        listActions()
        tap(R.id.txt_ok)
        // Waits both for the new group and for the step to leave the screen.
        assertTrue(app.waitFor { ActionGroupManager.getInstance().actionGroups.size == before + 1 && onScreen() !is CameraScenarioCreateFragment })
        // The stored name is the typed one with " - Connexoon Terrace" appended.
        val created = ActionGroupManager.getInstance().actionGroups.first { it.actionGroupName == "Brunch - Connexoon Terrace" }
        val meta = JSONObject(created.metadata!!)
        assertEquals("ConnexoonT", meta.getString("connexoonType"))
        assertEquals(LOGIN, meta.getString("userId"))
        assertEquals(2, meta.getInt("metaDataVersion"))
        assertEquals("Brunch", meta.getString("name"))
        assertEquals(2, meta.getInt("imagePresetPosition"))
        // When depends on the clock, so it is only checked to be positive.
        assertTrue(meta.getLong("When") > 0)
        assertTrue(created.actions.isNotEmpty())
    }

    @Test
    fun `step 3 on a tile that holds an ambiance updates it with the photo`() {
        val photo = android.net.Uri.parse("content://media/external/images/media/42")
        show(CameraScenarioCreateFragmentModified.newInstance(photo, 0, 1))
        // This tile opens with the name "Evening" filled in, so it holds that ambiance and OK
        // updates it.
        assertEquals("Evening", onScreen()!!.requireView().findViewById<android.widget.EditText>(R.id.input).text.toString())
        typeName("Late evening")
        listActions()
        tap(R.id.txt_ok)
        assertTrue(app.waitFor { onScreen() !is CameraScenarioCreateFragmentModified })
        // Same id as before, now with the new name and the photo's URI in its metadata.
        val updated = ActionGroupManager.getInstance().getActionGroupById(EVENING)!!
        assertEquals("Late evening - Connexoon Terrace", updated.actionGroupName)
        assertEquals(photo.toString(), JSONObject(updated.metadata!!).getString("uri"))
    }

    @Test
    fun `step 3 with a photo of the gallery saves the picture for the ambiance`() {
        val photo = android.net.Uri.parse("content://media/external/images/media/7")
        // The resolver gives 64 bytes for this URI, so the step has a picture to copy.
        shadowOf(context.contentResolver).registerInputStream(photo, ByteArrayInputStream(ByteArray(64)))
        show(CameraScenarioCreateFragment.newInstance(photo, 0, 1))
        listActions()
        tap(R.id.txt_ok)
        assertTrue(app.waitFor { onScreen() !is CameraScenarioCreateFragment })
        val meta = JSONObject(ActionGroupManager.getInstance().getActionGroupById(EVENING)!!.metadata!!)
        assertEquals(photo.toString(), meta.getString("uri"))
        // The picture is written to the external storage path, named by the When value plus .jpg,
        // and must not be empty.
        assertTrue(File(FileUtils.getExternalStoragePath() + meta.getLong("When") + ".jpg").length() > 0)
    }

    @Test
    fun `a create that fails takes its progress dialog down`() {
        show(CameraScenarioCreateFragment.newInstance(2, 2, 1))
        typeName("Brunch")
        listActions()
        // With the server stopped before OK, the create call fails.
        server.stop()
        tap(R.id.txt_ok)
        // The progress dialog is the latest one right after the tap; on failure it is dismissed
        // and the step stays on screen.
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(app.waitFor { !progress.isShowing })
        assertTrue(onScreen() is CameraScenarioCreateFragment)
    }

    @Test
    fun `an empty name is refused and 40 groups give the max dialog`() {
        show(CameraScenarioCreateFragment.newInstance(0, 3, 1))
        listActions()
        val groups = ActionGroupManager.getInstance().actionGroups.size
        // The name is still empty here, so OK adds no group and the step stays.
        tap(R.id.txt_ok)
        assertEquals(groups, ActionGroupManager.getInstance().actionGroups.size)
        assertTrue(onScreen() is CameraScenarioCreateFragment)
        val all = ActionGroupManager.getInstance().actionGroups
        // Pads the list to 40 with copies of the first group, so the count reaches 40 with no
        // server calls.
        ActionGroupManager.getInstance().actionGroups = (all + List(40 - all.size) { all[0] }).toMutableList()
        typeName("One more")
        tap(R.id.txt_ok)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The max dialog shows tahoma_view_scenario_scenario_js_maxnowarning in its
        // txt_dialog_device view.
        assertEquals(context.getString(R.string.tahoma_view_scenario_scenario_js_maxnowarning),
            dialog.findViewById<android.widget.TextView>(R.id.txt_dialog_device).text.toString())
    }

    companion object {
        const val LOGIN = "terrace@example.com"
        const val PASSWORD = "terrace"
        const val EVENING = "a7c1e2d3-1111-4a5b-8c9d-0e1f2a3b4c01"

        /** Logs in through the splash with stored credentials and the user name set, and opens the house. */
        fun logInToHouse(app: AppDriver, server: CloudServer): FragmentActivity {
            val context = RuntimeEnvironment.getApplication()
            // Set before launch, since the splash logs in with the stored credentials right away.
            LocalPreferenceManager.getInstance().selectedServer = server.url()
            LocalPreferenceManager.getInstance().setCommercialShown()
            LocalPreferenceManager.getInstance().setLogin(LOGIN, PASSWORD)
            // The user name is stored under userName_ followed by the login, in connexoon_config.
            context.getSharedPreferences("connexoon_config", Context.MODE_PRIVATE).edit()
                .putString("userName_$LOGIN", LOGIN).commit()
            // Storage and camera are granted up front; only the camera test takes its grant back.
            shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            // A new process has no ambiances yet; Robolectric keeps the app's singletons from one test to the next.
            TerraceAmbianceManager.getInstance().clear()
            app.launch()
            // The splash's started intent is the house; open creates it as a FragmentActivity for
            // the editor steps.
            val house = app.open(app.nextIntent()!!) as FragmentActivity
            // Returns only once the action groups are loaded, which the create, update and limit
            // tests count on.
            app.waitFor { ActionGroupManager.getInstance().actionGroups.isNotEmpty() }
            return house
        }
    }
}
