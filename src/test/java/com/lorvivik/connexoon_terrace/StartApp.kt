package com.lorvivik.connexoon_terrace

import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.manager.LocalPreferenceManager
import com.lorvivik.connexoon.sso.SSOPreferenceManager
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import stubs.cloud.CloudServer

/**
 * The start (README): the host's part only. It starts the stand-in cloud, points the app's server
 * setting at it and opens the launcher screen; then it follows the app, prints each screen and writes
 * its picture under target/screens/. On the login screen it allows the permissions asked and, when
 * -Dlogin and -Dpassword are given, types them and presses the button.
 *
 * mvn -q -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dlogin=terrace@example.com -Dpassword=terrace
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = CloudServer.start(0)
        println("stand-in cloud: " + server.url())
        LocalPreferenceManager.getInstance().selectedServer = server.url()
        SSOPreferenceManager.instance.init(RuntimeEnvironment.getApplication())
        SSOPreferenceManager.instance.tokenServerUrl = server.url()
        val app = AppDriver()
        var screen = app.launch()
        var typed = false
        for (n in 1..10) {
            app.waitFor(2) { false }
            println("\n#$n\n" + app.describe())
            app.picture(File("target/screens/%02d-%s.png".format(n, screen.javaClass.simpleName)))
            when {
                app.shows(R.id.button_commercial_login) -> app.tap(R.id.button_commercial_login)
                app.shows(R.id.button_connect) && !typed -> {
                    app.allowPermissions()
                    val login = System.getProperty("login") ?: break
                    app.type(R.id.editText_Login, login)
                    app.type(R.id.editText_Password, System.getProperty("password") ?: "")
                    app.tap(R.id.button_connect)
                    typed = true
                }
            }
            screen = app.next() ?: break
        }
        app.waitFor(1) { false }
        println("\nlast screen:\n" + app.describe())
        server.stop()
    }
}
