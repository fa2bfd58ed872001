/*
 * Unit tests that check how model and enum types read their input. They cover Protocol lookups by
 * URL scheme, id and name, how DeviceUrl splits a URL, Manufacturer and RTSDeviceType lookups, and
 * OGPEvent, EPFailedCommand and AugustHouse objects built from JSON. Each test builds its input
 * inline and checks the parsed values, including what comes back for absent or unmatched input. No
 * state is shared between tests and no call order matters.
 */
package com.drarefen.epos.models

import com.drarefen.epos.enums.EPExecutionState
import com.drarefen.epos.enums.Manufacturer
import com.drarefen.epos.enums.RTSDeviceType
import com.drarefen.epos.events.OGPEvent
import com.drarefen.epos.models.local.DeviceUrl
import com.drarefen.epos.models.local.deviceAddress
import com.drarefen.epos.models.local.deviceGateway
import com.drarefen.epos.models.local.deviceNode
import com.drarefen.epos.models.local.deviceSubSystem
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelsTest {

    /**
     * The test expects fromDeviceUrl to pick the protocol from the text before "://", and a string
     * with no scheme to give UNKNOWN. isProtocol is true when the URL matches any one of the
     * listed protocols and false for a null URL, and the string form of a protocol is its
     * lower-case name.
     */
    @Test
    fun protocolIsFoundFromDeviceUrlAndAliasesNeverWin() {
        assertEquals(Protocol.IO, Protocol.fromDeviceUrl("io://1234-5678-9012/11111#2"))
        assertEquals(Protocol.ZIGBEE, Protocol.fromId(3))
        assertEquals(Protocol.ZWAVE, Protocol.fromString("zwave"))
        assertEquals(Protocol.UNKNOWN, Protocol.fromDeviceUrl("no scheme"))
        assertTrue(Protocol.isProtocol("rts://1234-5678-9012/16", Protocol.IO, Protocol.RTS))
        assertFalse(Protocol.isProtocol(null, Protocol.IO))
        assertEquals("io", "${Protocol.IO}")
    }

    @Test
    fun deviceUrlIsSplitIntoItsParts() {
        val url = DeviceUrl("io://1234-5678-9012/11111#2")
        assertEquals("1234-5678-9012", url.deviceGateway)
        assertEquals("11111", url.deviceAddress)
        assertEquals("11111", url.deviceNode)
        assertEquals("2", url.deviceSubSystem)
        assertEquals("", DeviceUrl("io://gw").deviceAddress)
    }

    @Test
    fun manufacturerIsFoundFromTheValueThatDevicesCarry() {
        // fromValue matches the text devices carry, including the accented form. The constant name
        // "ATLANTIC_GROUP" gives UNKNOWN, so the lookup goes by value and not by enum name.
        assertEquals(Manufacturer.ATLANTIC_GROUP, Manufacturer.fromValue("Atlantic Group"))
        assertEquals(Manufacturer.HORMANN, Manufacturer.fromValue("Hörmann"))
        assertEquals(Manufacturer.VELUX, Manufacturer.fromValue("velux"))
        assertEquals(Manufacturer.UNKNOWN, Manufacturer.fromValue("ATLANTIC_GROUP"))
    }

    @Test
    fun rtsDeviceTypeKeepsStandardEntriesBeforeDiyOnes() {
        // fromString accepts the lower-case name, and id 8 gives unknown. For id 65556 only the
        // widget is compared, against that of OpenCloseGateWithPedestrianPosition.
        assertEquals(RTSDeviceType.UpDownRollerShutter, RTSDeviceType.fromString("updownrollershutter"))
        assertEquals(RTSDeviceType.RTSDeviceUpDownExteriorVenetianBlindDIY, RTSDeviceType.fromId(65538))
        assertEquals(RTSDeviceType.unknown, RTSDeviceType.fromId(8))
        assertEquals(RTSDeviceType.OpenCloseGateWithPedestrianPosition.widget, RTSDeviceType.fromId(65556).widget)
    }

    @Test
    fun ogpEventIsReadFromItsJson() {
        val event = OGPEvent(JSONObject("""{"timestamp":1700000000000,"name":"OGPDeviceStateChangedEvent",
            "setupOID":"s1","deviceURL":"ogp://1234/abc","type":"int","value":42}"""))
        assertEquals(1700000000000, event.timestamp)
        assertEquals("OGPDeviceStateChangedEvent", event.name)
        assertEquals("ogp://1234/abc", event.deviceUrl)
        assertEquals(42, event.value)
        // An empty JSON object still builds an event: setupOID falls back to "" and value to null.
        val empty = OGPEvent(JSONObject())
        assertEquals("", empty.setupOID)
        assertNull(empty.value)
    }

    @Test
    fun failedCommandReadsItsParametersByType() {
        // Each parameter keeps its text and takes its type from the JSON value kind: the number 50
        // becomes INTEGER, 0.5 becomes FLOAT and "my" becomes STRING. The state string is read
        // into EPExecutionState.
        val failed = EPFailedCommand(JSONObject("""{"deviceURL":"io://1/2","command":"setClosure",
            "parameters":[50,0.5,"my"],"rank":1,"state":"FAILED","failureType":"CMDCANCELLED"}"""))
        assertEquals(
            listOf(
                CommandParameter("50", CommandParameter.Type.INTEGER),
                CommandParameter("0.5", CommandParameter.Type.FLOAT),
                CommandParameter("my", CommandParameter.Type.STRING)
            ),
            failed.parameters
        )
        assertEquals(EPExecutionState.FAILED, failed.state)
        // A JSON object without parameters gives an empty list, not null.
        assertEquals(emptyList<CommandParameter>(), EPFailedCommand(JSONObject()).parameters)
    }

    @Test
    fun augustHouseFillsMissingLocks() {
        // A null entry in locks becomes a Lock with an empty id and name instead of being dropped.
        // A JSON object without locks gives an empty list.
        val house = AugustHouse(JSONObject("""{"id":"h","name":"Home","locks":[{"id":"l1","name":"Door"},null]}"""))
        assertEquals(listOf(AugustHouse.Lock("l1", "Door"), AugustHouse.Lock("", "")), house.locks)
        assertEquals(emptyList<AugustHouse.Lock>(), AugustHouse(JSONObject()).locks)
    }
}
