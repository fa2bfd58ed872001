package com.drarefen.epos.models

import java.net.URI
import java.net.URISyntaxException
import kotlin.jvm.JvmStatic

/**
 * Mixed-case constants are aliases sharing id and protocolString with the upper-case constant
 * above them. They must stay after it, because their arguments read its fields during enum
 * initialisation. Lookups return the first match in declaration order, so fromId and fromString
 * return the upper-case constant, never the alias.
 */
enum class Protocol(val id: Int, val protocolString: String) {

    // constants ---------------------------------------------------------------------------------

    UNKNOWN(-1, ""),
    ARISTON(49, "ariston"),
    AUGUST(59, "august"),
    AURORA(34, "aurora"),
    AXIS(9, "axis"),
    BFT(47, "bft"),
    CAMERA(13, "camera"),
    Camera(CAMERA.id, CAMERA.protocolString),
    DEDIETRICHSTC(58, "dedietrichstc"),
    EEBUS(18, "eebus"),
    ELIOT(45, "eliot"),
    EN_OCEAN(7, "enocean"),
    EnOcean(EN_OCEAN.id, EN_OCEAN.protocolString),
    HLRR_WIFI(31, "hlrrwifi"),
    HOMEKIT(48, "homekit"),
    HOME_SECURE(28, "homesecure"),
    HUE(22, "hue"),
    IDEAL_RF(33, "idealrf"),
    INTERNAL(29, "internal"),
    IO(1, "io"),
    IO_SWF(26, "ioswf"),
    JAGA(16, "jaga"),
    Jaga(JAGA.id, JAGA.protocolString),
    JSW(30, "jsw"),
    KNX(21, "knx"),
    LPB(17, "lpb"),
    MEDIABUS(12, "mediabus"),
    META(15, "meta"),
    Meta(META.id, META.protocolString),
    MODBUS(20, "modbus"),
    MODBUSLINK(44, "modbuslink"),
    MYFOX(25, "myfox"),
    NEST(41, "nest"),
    NETATMO(38, "netatmo"),
    OPENDOORS(35, "opendoors"),
    OVP(14, "ovp"),
    OGP(56, "ogp"),
    OGCP(62, "ogcp"),
    PROFALUX_868(50, "profalux868"),
    RAMSES(6, "ramses"),
    Ramses(RAMSES.id, RAMSES.protocolString),
    RTD(5, "rtd"),
    RTDS(11, "rtds"),
    RTN(36, "rtn"),
    RTS(2, "rts"),
    RTW(46, "rtw"),
    SAUTER_SVC(55, "sautersvc"),
    SAUTER_IPC(32, "sauteripc"),
    LORVIVIK_THERMOSTAT(39, "somfythermostat"),
    SONOS(52, "sonos"),
    UPNP_CONTROL(43, "upnpcontrol"),
    URMET(42, "urmet"),
    VAILLANT(37, "vaillant"),
    VERISURE(23, "verisure"),
    WAVENIS(10, "wavenis"),
    WISER(54, "wiser"),
    WMBUS(19, "wmbus"),
    X10(4, "x10"),
    XCOMFORT(40, "xcomfort"),
    YOKIS(27, "yokis"),
    ZIGBEE(3, "zigbee"),
    Zigbee(ZIGBEE.id, ZIGBEE.protocolString),
    ZWAVE(8, "zwave"),
    ZWave(ZWAVE.id, ZWAVE.protocolString);

    // Methods -----------------------------------------------------------------------------------

    override fun toString() : String {
        // Returns the scheme string, e.g. "io" for IO, not the constant name, so string
        // interpolation yields the scheme.
        return protocolString
    }

    // Companion object --------------------------------------------------------------------------

    companion object {

        /**
         * Get the Protocol having the specified id.
         *
         * @param id The parameter
         * @return the Protocol having id equals to id parameter, or UNKNOWN if there is no Protocol having
         * id equal to the id parameter.
         */
        @JvmStatic
        fun fromId(id: Int) : Protocol {

            // The first match in declaration order wins. An id of -1 yields UNKNOWN either way.
            for (protocol in values())
                if (protocol.id == id)
                    return protocol

            return UNKNOWN
        }

        /**
         * Get the Protocol having the specified protocolString.
         *
         * @param protocol The parameter
         * @return the Protocol having protocolString equals to protocol parameter, or UNKNOWN
         * if there is no Protocol having protocolString equal to the protocol parameter.
         */
        @JvmStatic
        fun fromString(protocol: String?) : Protocol {

            if (protocol != null)
                for (p in values())
                    if (p.protocolString == protocol)
                        return p

            return UNKNOWN
        }

        /**
         * Test if a device url has the specified protocol.
         *
         * @param deviceUrl The device url
         * @param protocol  The protocol to test
         * @return true if deviceUrl has the specified protocol, false else.
         */
        @JvmStatic
        fun isProtocol(deviceUrl: String?, protocol: Protocol) : Boolean {
            // Kotlin prefers this non-vararg overload over the vararg one for a single Protocol.
            // The single-argument call inside the vararg overload lands here instead of recursing.
            return isProtocol(deviceUrl, protocol.protocolString)
        }

        /**
         * Test if a device url has one of the specified protocol.
         *
         * @param deviceUrl  The device url
         * @param protocols  The protocols to test
         * @return true if deviceUrl has one of the specified protocols, false else.
         */
        @JvmStatic
        fun isProtocol(deviceUrl: String?, vararg protocols: Protocol) : Boolean {

            // A null URL or an empty protocol list gives false.
            if (deviceUrl != null)
                for (p in protocols)
                    if (isProtocol(deviceUrl, p))
                        return true

            return false
        }

        /**
         * Test if a device url has protocol specified by protocolString.
         *
         * @param deviceUrl      The device url
         * @param protocolString The protocol string to test
         * @return true if deviceUrl has the protocol specified by protocolString, false else.
         */
        @JvmStatic
        fun isProtocol(deviceUrl: String?, protocolString: String) : Boolean {

            if (deviceUrl != null)
                try {
                    return URI(deviceUrl).scheme == protocolString
                }
                catch (e: URISyntaxException) {

                    e.printStackTrace()

                    // Strings that URI rejects fall back to a plain prefix check on the protocol
                    // string followed by "://".
                    return deviceUrl.startsWith(protocolString + "://")
                }

            return false
        }

        /**
         * Get the protocol of a DeviceURL.
         *
         * @param deviceUrl The DeviceURL
         * @return the protocol of the DeviceURL, Protocol.UNKNOWN if there is no
         * protocol found in the DeviceURL, or the protocol is unknown.
         */
        @JvmStatic
        fun fromDeviceUrl(deviceUrl: String) : Protocol {

            try {
                // A URL without a scheme gives a null scheme, which fromString maps to UNKNOWN.
                // Unlike isProtocol, an unparseable URL gets no prefix fallback here and also
                // yields UNKNOWN.
                return fromString(URI(deviceUrl).scheme)
            }
            catch (e: URISyntaxException) {
                e.printStackTrace()
            }

            return UNKNOWN
        }
    }
}
