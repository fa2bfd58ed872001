/*
 * Checks the device model without the cloud: device objects are built from JSON made by the
 * companion's device(), then their predictions are read back from actions and their parsing rules
 * are tried on odd input. A helper wraps commands into an Action aimed at a device's URL, and the
 * prediction methods are expected to read commands from that action into states or typed values.
 * Factories are checked to build classes by widget or feature name, and UI classes to collect and
 * filter devices by place. Only one test starts the agent; the others need nothing but the JSON.
 */
package com.drarefen.epos.device

import com.drarefen.epos.agent.startEpos
import com.drarefen.epos.device.EPOSDevicesStates.DerogatedType
import com.drarefen.epos.device.EPOSDevicesStates.ThermostatHeatingMode
import com.drarefen.epos.device.feature.ModeControlFeature
import com.drarefen.epos.device.feature.OnOffFeature
import com.drarefen.epos.device.iofeatures.IOClosureSpeedFeature
import com.drarefen.epos.device.overkiz.AtlanticPassAPCDHW
import com.drarefen.epos.device.overkiz.DynamicDiscreteGarageDoor
import com.drarefen.epos.device.overkiz.DynamicHvacZone
import com.drarefen.epos.device.overkiz.DynamicRollerShutter
import com.drarefen.epos.device.overkiz.MyFoxAlarmController
import com.drarefen.epos.device.overkiz.PositionableVenetianBlind
import com.drarefen.epos.device.overkiz.TemperatureSensor
import com.drarefen.epos.device.overkiz.ThermostatHeatingTemperatureInterface
import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeBoolean
import com.drarefen.epos.extension.device.toSafeFloat
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.uiclass.DefaultUiClassFactory
import com.drarefen.epos.uiclass.UiClass
import com.drarefen.epos.uiclass.overkiz.Light
import com.lorvivik.connexoon_terrace.uiclass.CLight
import com.lorvivik.connexoon_terrace.uiclass.CUIClassFactory
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The device model without the cloud: predictions read back from actions, and the parsing rules they rest on.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceModelTest {

    /**
     * Action for the device's URL with the commands added in the given order; prediction methods
     * match on that URL.
     */
    private fun action(device: Device, vararg commands: Command) =
        Action(device.deviceUrl).apply { commands.forEach { addCommand(it) } }

    @Test
    fun predictionsOfDeviceClassesAreReadBackFromActions() {
        // getStateFromAction returns the predicted DeviceStates; here a single one, parsed back
        // into a portal state.
        val door = DynamicDiscreteGarageDoor(device("io://1/1", "DiscreteGarageDoor"))
        val opened = door.getStateFromAction(action(door, DeviceCommandUtils.getCommandForState(EPOSDevicesStates.PortalStates.OPEN)))
        assertEquals(EPOSDevicesStates.PortalStates.OPEN, door.getStateFromState(opened.single()))

        val thermostat = ThermostatHeatingTemperatureInterface(device("io://1/2#1", "ThermostatHeatingTemperatureInterface"))
        // A manual derogation until further notice at 19.5 degrees: each part of the command is
        // read back on its own below.
        val derogation = action(thermostat, ThermostatHeatingTemperatureInterface.getCommandForSetDerogation(
            ThermostatHeatingMode.MANUAL, DerogatedType.FURTHER_NOTICE, 19.5f))
        assertEquals(19.5f, thermostat.getDerogateTargetTemperatureStateFromAction(derogation))
        assertEquals(ThermostatHeatingMode.MANUAL, thermostat.getDerogationHeatingModeStateFromAction(derogation))
        assertEquals(DerogatedType.FURTHER_NOTICE, thermostat.getDerogationTypeStateFromAction(derogation))
        assertTrue(thermostat.isDerogationActivationStateActive(derogation))
        // An exit derogation command counts as no active derogation.
        assertFalse(thermostat.isDerogationActivationStateActive(action(thermostat, DeviceCommandUtils.getCommandForExitDerogation())))

        // siteId is taken from the device URL, the only input holding site1.
        val alarm = MyFoxAlarmController(device("myfox://LORVIVIK_PROTECT-site1/alarm", "MyFoxAlarmController"))
        assertEquals(EPOSDevicesStates.MyFoxAlarmState.PARTIAL, alarm.getStatusFromAction(action(alarm, DeviceCommandUtils.getCommandForPartial())))
        assertEquals("site1", alarm.siteId)

        val blind = PositionableVenetianBlind(device("io://1/3", "PositionableVenetianBlind"))
        // One command carries both values: closure 30 and slat orientation 40.
        val moved = action(blind, DeviceCommandUtils.getCommandForClosureAndSlatesOrientation(30, 40))
        assertEquals(30, blind.getClosurePositionFromAction(moved))
        assertEquals(40, blind.getSlateOrientationFromAction(moved))

        val water = AtlanticPassAPCDHW(device("io://1/4#2", "AtlanticPassAPCDHW"))
        val boost = action(water, DeviceCommandUtils.getCommandForSetBoostOnOffState(EPOSDevicesStates.OnOffState.ON))
        assertEquals(EPOSDevicesStates.OnOffState.ON, water.getBoostOnOffStateFromAction(boost))
        // The action carries no command for DHW on/off, so its prediction falls back to UNKNOWN.
        assertEquals(EPOSDevicesStates.OnOffState.UNKNOWN, water.getDHWOnOffStateFromAction(boost))

        // An action for another device predicts nothing for this one.
        assertTrue(door.getStateFromAction(action(blind, DeviceCommandUtils.getCommandForState(EPOSDevicesStates.PortalStates.OPEN))).isEmpty())
    }

    @Test
    fun ogpAndIoFeaturesPredictThroughTheirFeatures() {
        // The agent is started before the feature devices are built; the other tests in this class
        // build devices without it.
        RuntimeEnvironment.getApplication().startEpos {}
        // Three features by name, one of them unknown; building the zone with the unknown name
        // still succeeds.
        val features = JSONArray().put(JSONObject().put("name", ModeControlFeature.FEATURE_NAME))
            .put(JSONObject().put("name", "onOff")).put(JSONObject().put("name", "noSuchFeature"))
        val zone = DynamicHvacZone(device("ogp://1/zone", "DynamicHvacZone", attributes = mapOf("ogp:Features" to features)))
        // Predicted states follow the command order: mode eco first, then on.
        val states = zone.getStateFromCommandList(listOf(
            ModeControlFeature.getCommandForMode(ModeControlFeature.OGPMode.ECO), DeviceCommandUtils.getOnCommand()))
        assertEquals(listOf("core:ModeState" to "eco", "core:OnOffState" to "on"), states.map { it.name to it.value })
        assertEquals(ModeControlFeature.OGPMode.ECO, zone.getModeStateFromAction(action(zone, ModeControlFeature.getCommandForMode(ModeControlFeature.OGPMode.ECO))))
        // The zone is an OnOffFeature and reports only the features listed in its attributes.
        assertTrue(zone is OnOffFeature && zone.hasFeature("onOff") && !zone.hasFeature("stop"))
        val other = DynamicHvacZone(device("ogp://1/zone2", "DynamicHvacZone", attributes = mapOf("ogp:Features" to features)))
        // The overload taking a device reads the mode of an action aimed at that other device,
        // here cool.
        assertEquals(ModeControlFeature.OGPMode.COOL,
            zone.getModeStateFromAction(action(other, ModeControlFeature.getCommandForMode(ModeControlFeature.OGPMode.COOL)), other))

        // io:Features are plain strings; the unknown name is dropped, leaving only the closure
        // speed feature.
        val shutter = DynamicRollerShutter(device("io://1/5", "DynamicRollerShutter",
            attributes = mapOf("io:Features" to JSONArray().put("closureSpeed").put("unknownOne"))))
        assertEquals(listOf(DynamicDevice.IOFeatures.CLOSURE_SPEED), shutter.features)
        assertTrue(shutter.ioFeatures.single() is IOClosureSpeedFeature)
        // Position 40 with linear speed still predicts a plain integer closure state of 40.
        val slow = shutter.getStateFromCommandList(listOf(IOClosureSpeedFeature.getCommandForPositionAndLinearSpeed(40, true)))
        assertEquals(DeviceState("core:ClosureState", CommandParameter.Type.INTEGER, "40"), slow.single())
        // A down command predicts closure 100.
        assertEquals("100", shutter.getStateFromCommandList(listOf(Command("down"))).single().value)
    }

    @Test
    fun statesAttributesAndCommandsAreParsedFromTheCloudJson() {
        // The temperature is a Double, so the helper writes it with type 2; the status string gets
        // type 3.
        val json = device("io://1/6", "TemperatureSensor", "io:TemperatureIOSystemSensor",
            states = mapOf("core:TemperatureState" to 295.15, "core:StatusState" to "available"),
            attributes = mapOf("core:MeasuredValueType" to "core:TemperatureInKelvin"))
        // Adds a state whose value is JSON null and an entry that is no object at all; parsing has
        // to get past both.
        json.getJSONArray("states").put(JSONObject().put("name", "core:NameState").put("type", 3).put("value", JSONObject.NULL)).put("not a state")
        val sensor = DefaultDeviceFactory().getDevice(json) as TemperatureSensor
        // Type code 2 is read as FLOAT.
        assertEquals(CommandParameter.Type.FLOAT, sensor.findStateWithName("core:TemperatureState")!!.type)
        // A null value and a missing state both read as an empty string.
        assertEquals("", sensor.getValueForDeviceStateName("core:NameState"))
        assertEquals("", sensor.getValueForDeviceStateName("core:Missing"))
        // The measured type is Kelvin: 295.15 − 273.15 = 22.0 °C.
        assertEquals(22.0f, sensor.currentTemperatureCelsius, 0.01f)
        // 22 °C × 9 / 5 + 32 = 71.6 °F.
        assertEquals(71.6f, sensor.getTemperatureInPreferredUnit(22f, EPOSDevicesStates.TemperatureMeasuredType.CELSIUS,
            EPOSDevicesStates.TemperatureMeasuredType.FAHRENHEIT), 0.01f)
        // Commands come from the definition, which holds only refreshTemperature.
        assertTrue(sensor.canApplyCommand("refreshTemperature") && !sensor.canApplyCommand("on"))

        // updateStates replaces a state with the same name and adds names it did not have.
        sensor.updateStates(listOf(DeviceState("core:TemperatureState", CommandParameter.Type.FLOAT, "20.5"),
            DeviceState("core:NewState", value = "x")))
        assertEquals(20.5f, sensor.currentTemperature)
        assertEquals("x", "core:NewState".stateValue(sensor))
        // The update does not duplicate the temperature state.
        assertEquals(1, sensor.deviceStates.count { it.name == "core:TemperatureState" })

        // One parameter of each type, to see how each is written out.
        val command = Command("setX", CommandParameter(5, CommandParameter.Type.INTEGER)).apply {
            addParameter(CommandParameter("2.5", CommandParameter.Type.FLOAT))
            addParameter(CommandParameter("[1,2]", CommandParameter.Type.JSONARRAY))
            addParameter(CommandParameter("true", CommandParameter.Type.BOOLEAN))
            addParameter(CommandParameter("a", CommandParameter.Type.STRING))
        }
        // Each parameter is written as its JSON type: 5 as a number, 2.5 as a number, the array
        // unquoted, true as a boolean and a as a string.
        assertEquals("""{"name":"setX","parameters":[5,2.5,[1,2],true,"a"]}""", command.toJSONObject().toString())
        // On reading, 5 becomes INTEGER, a becomes STRING, and an object with type and value takes
        // the named type, FLOAT with value 1.5.
        val parsed = Command(JSONObject("{\"name\":\"setY\",\"parameters\":[5,\"a\",{\"type\":\"FLOAT\",\"value\":1.5}]}"))
        assertEquals(Command("setY", mutableListOf(CommandParameter("5", CommandParameter.Type.INTEGER),
            CommandParameter("a", CommandParameter.Type.STRING), CommandParameter("1.5", CommandParameter.Type.FLOAT))), parsed)
    }

    @Test
    fun stateValuesParseWithTheirFallbacks() {
        // Matching is case-insensitive, and an empty string falls back to UNKNOWN.
        assertEquals(EPOSDevicesStates.OnOffState.ON, EPOSDevicesStates.OnOffState.fromString("On"))
        assertEquals(EPOSDevicesStates.OnOffState.UNKNOWN, EPOSDevicesStates.OnOffState.fromString(""))
        assertEquals(DerogatedType.FURTHER_NOTICE, DerogatedType.fromString("further_notice"))
        // The derogation type round-trips through its command string.
        assertEquals("further_notice", DerogatedType.FURTHER_NOTICE.toCommandString())
        // fromJson accepts both a numeric type code and a lower-case name.
        assertEquals(CommandParameter.Type.JSON, CommandParameter.Type.fromJson(11))
        assertEquals(CommandParameter.Type.INTEGER, CommandParameter.Type.fromJson("integer"))
        // fromString gives null for an unknown name, not a default type.
        assertNull(CommandParameter.Type.fromString("nope"))

        // A closure state that is not a number.
        val blind = PositionableVenetianBlind(device("io://1/7", "PositionableVenetianBlind", states = mapOf("core:ClosureState" to "abc")))
        // With a fallback given, stateValue returns the fallback for the unreadable value.
        assertEquals(EPConstant.CLOSURE_POSITION.value, "core:ClosureState".stateValue(blind, EPConstant.CLOSURE_POSITION))
        // Without a readable closure the current position is −1.
        assertEquals(-1, blind.getCurrentClosurePosition())
        assertEquals(3f, "x".toSafeFloat(3f))
        assertTrue("TRUE".toSafeBoolean(false))
        // Text that is not a JSON array gives the fallback array, here of length 2.
        assertEquals(2, "not json".toSafeJSONArray(JSONArray("[1,2]")).length())
    }

    @Test
    fun factoriesBuildByNameAndUiClassesFilterByArea() {
        val factory = DefaultDeviceFactory()
        assertTrue(factory.getDevice(device("io://1/8", "TemperatureSensor")) is TemperatureSensor)
        // An unknown widget makes the device factory throw ClassNotFoundException.
        assertTrue(runCatching { factory.getDevice(device("io://1/9", "NoSuchWidget")) }.exceptionOrNull() is ClassNotFoundException)
        // The feature factory maps a feature name to a class; an unknown name gives null.
        assertEquals("ModeControlFeature", DefaultOGPFeatureFactory().getFeature("modeControl")?.simpleName)
        assertEquals("TimelineFeature", DefaultOGPFeatureFactory().getFeature("timelineControl")?.simpleName)
        assertNull(DefaultOGPFeatureFactory().getFeature("noSuch"))

        val uiFactory = DefaultUiClassFactory()
        val lights = uiFactory.getUiClass("Light", DeviceType.ACTUATOR)
        assertTrue(lights is Light)
        // An unknown UI class name gives the plain UiClass itself, not a subclass.
        assertEquals(UiClass::class.java, uiFactory.getUiClass("Pergola", DeviceType.ACTUATOR).javaClass)
        val kitchen = TemperatureSensor(device("io://1/10", "TemperatureSensor", place = "kitchen"))
        lights.addDevice(kitchen)
        lights.addDevice(TemperatureSensor(device("io://1/11", "TemperatureSensor", place = "garden")))
        // Same URL as the kitchen sensor, so it does not add a second kitchen entry.
        lights.addDevice(TemperatureSensor(device("io://1/10", "TemperatureSensor", place = "kitchen")))
        // Filtering by place returns only devices whose placeOID matches, here the single kitchen
        // sensor.
        assertEquals(listOf("io://1/10"), lights.getDevicesByAreaOID("kitchen").map { it.deviceUrl })
        assertEquals(2, lights.getDevicesByAreaOIDs(listOf("kitchen", "garden")).size)

        val appLights = CUIClassFactory().getUiClass("Light", DeviceType.ACTUATOR) as CLight
        appLights.addDevice(kitchen)
        // A null place returns every device in the class, here only the kitchen sensor.
        assertEquals(listOf(kitchen), appLights.getDevicesByPlace(null as String?))
        assertTrue(appLights.getDevicesByPlace("garden").isEmpty())
        // Unlike the default factory, the app's UI class factory throws for an unknown name.
        assertTrue(runCatching { CUIClassFactory().getUiClass("Pergola", DeviceType.ACTUATOR) }.exceptionOrNull() is ClassNotFoundException)
    }

    /**
     * Builds device JSON in the shape the cloud sends, so tests can vary only URL, widget, place,
     * states and attributes.
     */
    companion object {
        /** A device as the cloud sends it. */
        fun device(
            url: String, widget: String, controllable: String = "", place: String = "",
            states: Map<String, Any> = emptyMap(), attributes: Map<String, Any> = emptyMap(),
        ): JSONObject = JSONObject()
            .put("deviceURL", url).put("label", widget).put("controllableName", controllable).put("widget", widget)
            .put("placeOID", place)
            .put("states", JSONArray().apply {
                // Doubles get type code 2 and any other value type code 3, which the parser reads
                // as FLOAT and a non-float type.
                states.forEach { (n, v) -> put(JSONObject().put("name", n).put("type", if (v is Double) 2 else 3).put("value", v)) }
            })
            .put("attributes", JSONArray().apply { attributes.forEach { (n, v) -> put(JSONObject().put("name", n).put("value", v)) } })
            .put("definition", JSONObject().put("commands", JSONArray().put(JSONObject().put("commandName", "refreshTemperature"))))
    }
}
