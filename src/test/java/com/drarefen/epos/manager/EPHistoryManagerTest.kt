/*
 * Checks that executions started through IOProtocolHelper reach EPHistoryManager, that a stopped
 * execution marks its device with a failure, and that histories are dropped on
 * HistoryDeletedEvent. The server starts from a copy of stubs/setup.json with executionDelayMs set
 * to 1500. devices and ioDeviceUrl are lazy, so they read the server's device list only when first
 * used, which is after logIn.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.extension.request
import com.drarefen.epos.models.EPExecutionHistory
import com.drarefen.epos.models.EPHistory
import com.drarefen.epos.requests.EPRequestBuilder
import com.drarefen.epos.utils.protocols.IOProtocolHelper
import java.nio.file.Files
import java.nio.file.Paths
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.cloud.CloudServer

/**
 * Execution history through EPHistoryManager, fed by the executions that IOProtocolHelper starts.
 */
@RunWith(RobolectricTestRunner::class)
class EPHistoryManagerTest : LoggedInCloud() {

    private val history get() = EPHistoryManager.instance
    /**
     * The device and execution managers are initialized alongside the history manager, since
     * histories come from executions on those devices.
     */
    override val managers
        get() = listOf(DeviceManager.getInstance(), ExecutionManager.getInstance(), EPExecutionManager.instance, history)

    private val devices by lazy {
        val devices = Answer<String>()
        EPRequestBuilder.create().setUrl("setup", "devices").send().request({ devices.ok(it) }, { _, e -> devices.fail(e) })
        JSONArray(devices.get())
    }
    private val ioDeviceUrl by lazy {
        devices.let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("deviceURL") } }.first { it.startsWith("io://") }
    }

    /** Executions run for a while, so that one can be stopped. */
    override fun startServer(): CloudServer {
        // The modified setup is written to a temp file, and that file's path is passed to
        // CloudServer.start.
        val setup = JSONObject(Files.readString(Paths.get("stubs", "setup.json"))).put("executionDelayMs", 1500)
        return CloudServer.start(0, Files.writeString(Files.createTempFile("setup", ".json"), setup.toString()))
    }

    @Test
    fun completedExecutionIsStoredAndAnnouncedOnce() {
        val created = mutableListOf<EPHistory>()
        history.registerListener(object : EPHistoryManager.EPHistoryListener {
            override fun onHistoryCreated(history: EPHistory) { created += history }
            override fun onHistoryUpdated(history: EPHistory) {}
            override fun onHistoriesDeleted() {}
        })

        // A null or empty result from applyAdvancedRefresh fails the test.
        assertTrue(!IOProtocolHelper.applyAdvancedRefresh(ioDeviceUrl, "Refresh", false).isNullOrEmpty())

        val stored = await { history.executionHistories.firstOrNull { h -> h.commands.any { it.deviceUrl == ioDeviceUrl } } }
        // After the history appears, the test sleeps and drains the main looper, so any late
        // second delivery is counted before the three exactly-once checks.
        Thread.sleep(300)
        idle()
        assertEquals(1, history.histories.count { it.id == stored.id })
        assertEquals(1, created.count { it.id == stored.id })
        assertEquals(1, history.historyByDay.values.sumOf { it.size })
    }

    @Test
    fun stoppedExecutionMarksItsDeviceWithTheFailure() {
        // Loads the devices into DeviceManager so that getDeviceByUrl can return the device whose
        // failureType is checked.
        DeviceManager.getInstance().setDevices(devices)
        val url = DeviceManager.getInstance().devices.first { it.deviceUrl.startsWith("io://") }.deviceUrl
        IOProtocolHelper.applyAdvancedRefresh(url, "Refresh", false)
        await { EPExecutionManager.instance.getExecutionForDeviceUrl(url).isNotEmpty() }
        // Stopped while the 1500 ms delay keeps the execution running; the device is then expected
        // to carry failureType CMDCANCELLED.
        ExecutionManager.getInstance().stopAllExecutions()
        await { DeviceManager.getInstance().getDeviceByUrl(url)!!.failureType == "CMDCANCELLED" }
    }

    @Test
    fun historiesAreReadAndDroppedWhenTheServerDeletesThem() {
        val read = Answer<List<EPExecutionHistory>>()
        IOProtocolHelper.sendIOKey(ioDeviceUrl, "Key")
        await { history.executionHistories.isNotEmpty() }
        history.requestExecutionHistories({ read.ok(it) }, { read.fail(it) })
        assertTrue(read.get().isNotEmpty())

        var deleted = false
        // Registered only after the read, so only the deletion event can set the flag.
        history.registerListener(object : EPHistoryManager.EPHistoryListener {
            override fun onHistoryCreated(history: EPHistory) {}
            override fun onHistoryUpdated(history: EPHistory) {}
            override fun onHistoriesDeleted() { deleted = true }
        })
        queueEvent("HistoryDeletedEvent")
        await { deleted }
        assertTrue(history.histories.isEmpty())
    }

    @Test
    fun unknownExecutionIsAnErrorAndNonIoDevicesAreNotSent() {
        val missing = Answer<EPExecutionHistory>()
        history.requestExecutionHistory("nope", { missing.ok(it) }, { missing.fail(it) })
        missing.error()

        assertNull(IOProtocolHelper.sendIOKey("rts://1234-5678-9012/16711680", "Key"))
    }

    private fun idle() = org.robolectric.shadows.ShadowLooper.idleMainLooper()
}
