/*
 * Loads the setup's device list from the cloud before each test, hands it to DeviceManager and
 * keeps the built devices keyed by device URL. Each test then picks a device by its class, applies
 * commands to it, and waits until the state sent back by the cloud shows up on the same object.
 * The raw JSON array is kept beside the map so it can be fed to the terrace's own device factory.
 * Only DeviceManager is registered as a manager for the logged-in base class.
 */
package com.drarefen.epos.device

import com.drarefen.epos.device.EPOSDevicesStates.OnOffState
import com.drarefen.epos.device.feature.applyGetMediaElements
import com.drarefen.epos.device.overkiz.DimmerLight
import com.drarefen.epos.device.overkiz.DynamicAudioPlayer
import com.drarefen.epos.device.overkiz.LuminanceSensor
import com.drarefen.epos.device.overkiz.PositionableScreen
import com.drarefen.epos.device.overkiz.StatefulOnOff
import com.drarefen.epos.device.overkiz.TemperatureSensor
import com.drarefen.epos.extension.request
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPOSManager
import com.drarefen.epos.manager.LoggedInCloud
import com.drarefen.epos.models.Action
import com.drarefen.epos.requests.EPRequestBuilder
import com.lorvivik.connexoon.device.interfaces.CDevice
import com.lorvivik.connexoon_terrace.device.CDeviceFactory
import com.lorvivik.connexoon_terrace.device.terrace.TDimmerLight
import com.lorvivik.connexoon_terrace.device.terrace.TPositionableScreen
import com.drarefen.epos.models.MediaElement
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The terrace's devices built from the stand-in cloud's setup, commands run on them, and their new states read
 * back once the device manager has applied the DeviceStateChangedEvent that the cloud sends.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceCloudTest : LoggedInCloud() {

    /**
     * Raw setup array as the cloud answered it, used to count devices and to build terrace devices
     * and altered copies.
     */
    private lateinit var json: JSONArray
    /**
     * Built devices by deviceUrl; associateBy keeps the last device for a repeated URL, so repeats
     * would show up as a size mismatch in the first test.
     */
    private lateinit var devices: Map<String, Device>

    /**
     * Only DeviceManager is registered, so only device state events are applied while these tests
     * run.
     */
    override val managers get() = listOf<EPOSManager>(DeviceManager.getInstance())

    @Before
    fun loadDevices() {
        // Answer gathers the callback result so the setup can be read in line: success passes the
        // body, failure passes the error.
        val body = Answer<String>()
        EPRequestBuilder.create().setUrl("setup", "devices").send().request({ body.ok(it) }, { _, e -> body.fail(e) })
        json = JSONArray(body.get())
        // setDevices has to run before allSetupDevices is read, or the map below would be empty.
        DeviceManager.getInstance().setDevices(json)
        devices = DeviceManager.getInstance().allSetupDevices.associateBy { it.deviceUrl }
    }

    /**
     * Returns the first device of class T; first() throws NoSuchElementException when the setup
     * has none.
     */
    private inline fun <reified T : Device> device(): T = devices.values.filterIsInstance<T>().first()

    @Test
    fun everyTerraceDeviceIsBuiltWithItsStates() {
        // One built device per JSON entry, which also shows that no two entries share a URL.
        assertEquals(json.length(), devices.size)
        assertTrue(device<LuminanceSensor>().currentLuminance >= 0f)
        assertTrue(device<TemperatureSensor>().currentTemperature > -50f)
        assertTrue(device<PositionableScreen>().canApplyCommand("setClosure"))
    }

    @Test
    fun commandsChangeTheStatesThatComeBackByEvent() {
        val light = device<DimmerLight>()
        // applySetIntensity answers with a non-empty value once the command is sent.
        assertTrue(light.applySetIntensity(40, "Dim the terrace").isNotEmpty())
        await { light.currentIntensity == 40 }
        // Setting intensity 40 also turns the light on in the state the cloud sends back.
        assertEquals(OnOffState.ON, light.currentOnOffState)

        // The dimmer is excluded because it can also pass as a StatefulOnOff; the plug is the
        // remaining one whose UI class is OnOff.
        val plug = devices.values.filterIsInstance<StatefulOnOff>().first { it !is DimmerLight && it.uiClassName == "OnOff" }
        // Targets the opposite state: ON gives OFF, and OFF or UNKNOWN give ON, so the awaited
        // change is always a real change.
        val off = if (plug.currentOnOffState == OnOffState.ON) OnOffState.OFF else OnOffState.ON
        plug.applyOnOff(off, "Plug")
        await { plug.currentOnOffState == off }

        val screen = device<PositionableScreen>()
        // Two closures in one action, 20 then 70; the state that comes back is the last one, 70.
        screen.applyWithCommand(listOf(DeviceCommandUtils.getCommandForClosure(20), DeviceCommandUtils.getCommandForClosure(70)), "Screen")
        await { screen.currentClosure == 70 }
        // Reading the closure back from an action of this device gives the command's value, 70.
        assertEquals(70, screen.getClosureFromAction(Action(screen.deviceUrl).addCommand(DeviceCommandUtils.getCommandForClosure(70))))
    }

    @Test
    fun terraceFactoryBuildsTheAppDevicesAndHidesTheInteriorBlind() {
        val factory = CDeviceFactory()
        // The speaker is no terrace device: the terrace's factory has no class for it.
        val built = (0 until json.length()).map { json.getJSONObject(it) }.filter { it.getString("widget") != "DynamicAudioPlayer" }
            .map { factory.getDevice(it) }
        assertTrue(built.all { it is CDevice })
        val light = built.filterIsInstance<TDimmerLight>().single()
        // The light's current action follows its state: when on it is setIntensity, otherwise off.
        val expected = if (light.currentOnOffState == OnOffState.ON) "setIntensity" else "off"
        assertEquals(expected, light.getCurrentAction().commands.single().commandName)
        val screen = built.filterIsInstance<TPositionableScreen>().single()
        assertEquals("setClosure", screen.getCurrentAction().commands.single().commandName)

        // Parsing the first entry's text makes a separate copy, so the changed widget and
        // controllable name do not touch json.
        val blind = JSONObject(json.getJSONObject(0).toString()).put("widget", "PositionableScreen")
            .put("controllableName", "io:InteriorBlindSonesse40IOComponent")
        // A PositionableScreen with this controllable name is left out of the terrace, shown by
        // the factory's null.
        assertNull(factory.getDevice(blind))
        // An unknown widget name makes the factory throw ClassNotFoundException instead of
        // returning null.
        assertTrue(runCatching { factory.getDevice(JSONObject(blind.toString()).put("widget", "NoSuchWidget")) }
            .exceptionOrNull() is ClassNotFoundException)
    }

    @Test
    fun mediaElementsComeByTheirEvent() {
        var elements: List<MediaElement>? = null
        // Asks the speaker for its media elements with a 5 s limit; the success callback stores
        // them and the error callback is ignored.
        device<DynamicAudioPlayer>().applyGetMediaElements(5.seconds, "Songs", { elements = it }, { })
        // The elements arrive by their event, with the ids in the order given.
        assertEquals(listOf("radio-1", "list-2"), await { elements }.map { it.id })
    }

    @Test
    fun waitForMediaElementsEndsInErrorWhenNoEventComes() {
        // Built from JSON alone, this player is not in the cloud's setup, so no media elements
        // event can come for it.
        val player = DynamicAudioPlayer(DeviceModelTest.device("ogp://1234-5678-9012/player", "DynamicAudioPlayer"))
        var failed = false
        // With a 500 ms limit and no event, only the error callback runs.
        player.applyGetMediaElements(500.milliseconds, "Songs", { }, { failed = true })
        await { failed }
    }
}
