/*
 * Robolectric tests of the EPOS agent's start-up. With the agent's epos reset to null, the
 * accessors that need a configuration throw EposNotStartedException. After startEpos, the context,
 * the request settings, the request manager and the logger all come from the DSL block. A second
 * test checks that the foreground and offline flags work without any start.
 */
package com.drarefen.epos.agent

import android.app.Application
import com.drarefen.epos.EPOS
import com.drarefen.epos.logger.ILog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EposStartTest {

    @Test
    fun startStoresTheConfigurationAndAccessorsThrowBeforeIt() {
        // Resetting the shared agent first makes the test independent of any earlier start in the
        // same process.
        EPOSAgent.epos = null
        assertThrows(EposNotStartedException::class.java) { EPOSAgent.context }
        assertThrows(EposNotStartedException::class.java) { EPOSAgent.getEPOSRequestManagerFactory() }
        assertThrows(EposNotStartedException::class.java) { EPOSAgent.encryptCache() }

        val logged = mutableListOf<String>()
        // Only error messages are recorded, so the later check proves that EPOS.log sends its e
        // calls to this logger.
        val logger = object : ILog {
            override fun d(tag: String, message: String) {}
            override fun i(tag: String, message: String) {}
            override fun w(tag: String, message: String) {}
            override fun e(tag: String, message: String) { logged += message }
        }
        val app = RuntimeEnvironment.getApplication()
        app.startEpos {
            this.logger = logger
            requestSettings {
                instanceType = InstanceType.Default
                trustedCertificate {
                    keystoreId = 7
                    keystorePassword = "secret"
                    userAgentAppending = " application/Test"
                }
            }
        }

        assertSame(app, EPOSAgent.context)
        // The nested DSL blocks must yield a value equal to building RequestSettings and
        // TrustedCertificate directly, which relies on their equals.
        assertEquals(
            RequestSettings(InstanceType.Default, TrustedCertificate(7, "secret", " application/Test")),
            EPOSAgent.epos!!.requestDefaults
        )
        // The factory's request manager and EPOSAgent.requests must be the very same instance.
        assertSame(EPOSAgent.getEPOSRequestManagerFactory().getRequestManager(), EPOSAgent.requests)
        EPOS.log.e("T", "through the given logger")
        assertEquals(listOf("through the given logger"), logged)
    }

    @Test
    fun foregroundAndOfflineFlagsNeedNoStart() {
        // The flags are set and read with epos null, showing that they need no configuration.
        EPOSAgent.epos = null
        EPOSAgent.appIsInForeground()
        assertTrue(EPOSAgent.isAppInForeground)
        EPOSAgent.appIsInBackground()
        assertFalse(EPOSAgent.isAppInForeground)
        EPOSAgent.isOffLine = true
        assertTrue(EPOSAgent.isOffLine)
        EPOSAgent.isOffLine = false
        assertFalse(EPOSAgent.isOffLine)
    }
}
