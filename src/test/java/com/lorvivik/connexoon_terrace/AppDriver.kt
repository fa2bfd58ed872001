package com.lorvivik.connexoon_terrace

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import stubs.cloud.CloudServer

/**
 * Drives the app as a person would under Robolectric: opens the launcher screen of the manifest, lets
 * time pass (animations, the stand-in's answers) and opens each screen that the app starts.
 */
class AppDriver {

    lateinit var screen: Activity
        private set
    private lateinit var controller: ActivityController<out Activity>
    private var clock = System.currentTimeMillis()

    /** Opens the manifest's launcher activity, as the phone's launcher does. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    fun open(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        controller = Robolectric.buildActivity(type, intent).setup()
        screen = controller.get()
        return screen
    }

    /** Leaves the screen on view for the phone's home screen, as the Home button does. */
    fun home() {
        controller.pause().stop()
    }

    /** Brings the screen left with home() back on view, as the recent apps list does. */
    fun reopen() {
        controller.restart().resume()
    }

    /** Runs the main looper (at least once) with its clock following real time until the condition holds; false after the timeout. */
    fun waitFor(seconds: Long = 20, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        do {
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock))
            clock = now
            if (condition()) return true
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        return condition()
    }

    /** Waits for the screen on view to start another one, then opens it; null when none starts. */
    fun next(seconds: Long = 20): Activity? = nextIntent(seconds)?.let { if (it.component != null) open(it) else null }

    /** Waits for the screen on view to start another one, and gives its intent (the system's permission dialog is not one). */
    fun nextIntent(seconds: Long = 20): Intent? {
        var intent: Intent? = null
        waitFor(seconds) {
            do intent = shadowOf(screen).nextStartedActivity while (intent?.action == "android.content.pm.action.REQUEST_PERMISSIONS")
            intent != null
        }
        return intent
    }

    /** Whether the screen on view has this view (the login button, for instance). */
    fun shows(id: Int): Boolean = screen.findViewById<View>(id) != null

    fun tap(id: Int) {
        screen.findViewById<View>(id).performClick()
        waitFor(0) { true }
    }

    fun type(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)

    /** Answers the permission requests of the screen as the user does, with Allow, until none is left. */
    fun allowPermissions() {
        val shadow = shadowOf(screen)
        while (true) {
            val request = shadow.lastRequestedPermission ?: return
            shadow.clearRequestedPermissions()
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size))
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun dialog(): ShadowAlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it) }

    /** The activity, its fragments and the texts shown, one line each. */
    fun describe(): String {
        val lines = mutableListOf("screen: " + screen.javaClass.name)
        (screen as? FragmentActivity)?.supportFragmentManager?.fragments?.forEach { lines += "fragment: " + it.javaClass.name }
        texts(screen.window.decorView).forEach { lines += "text: $it" }
        toast()?.let { lines += "toast: $it" }
        dialog()?.let { lines += "dialog: ${it.title} / ${it.message}" }
        return lines.joinToString("\n")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is EditText -> listOf(when {
            view.text.isEmpty() -> "[${view.hint ?: ""}]"
            view.inputType and InputType.TYPE_TEXT_VARIATION_PASSWORD != 0 -> "[•••]"
            else -> "[${view.text}]"
        })
        view is TextView -> if (view.text.isNullOrBlank()) emptyList() else listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Writes a PNG of the screen (the decor view drawn on a bitmap; real pixels under GraphicsMode NATIVE). */
    fun picture(file: File) {
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** Forgets the last permission request once it is answered (this Robolectric has no call for it). */
fun ShadowActivity.clearRequestedPermissions() {
    ShadowActivity::class.java.getDeclaredField("lastRequestedPermission").apply { isAccessible = true }.set(this, null)
}

/** Keeps the stand-in from answering for this long from now, as a slow network does (each answer waits for its state). */
fun CloudServer.holdAnswers(millis: Long) {
    val state = CloudServer::class.java.getDeclaredField("state").apply { isAccessible = true }.get(this)
    val held = CountDownLatch(1)
    thread(isDaemon = true) { synchronized(state) { held.countDown(); Thread.sleep(millis) } }
    held.await()
}
