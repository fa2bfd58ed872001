/*
 * Models a camera device whose site and camera identifiers are packed into its device URL after a
 * fixed marker. Companion helpers parse any such URL, with getSiteId and getCameraId both going
 * through getInfoString, and the instance properties run them on this device's own deviceUrl,
 * turning a missing part into an empty string. The shutter status is read from a device state and
 * mapped to an open/close enum.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState

import kotlin.reflect.full.companionObjectInstance

import org.json.JSONObject

/**
 * manage My Fox Camera object
 */
open class MyFoxSecurityCamera(jsonObject: JSONObject) : Device(jsonObject) {
    companion object {
        /**
         * Returns the text after the "LORVIVIK_PROTECT-" marker, or null when the URL lacks it.
         * Example: "LORVIVIK_PROTECT-abc/cam1#2" gives "abc/cam1#2".
         */
        fun getInfoString(deviceUrl: String): String? {
            return deviceUrl.split("LORVIVIK_PROTECT-").getOrNull(1)
        }

        /**
         * Takes the part before the first slash, so "LORVIVIK_PROTECT-abc/cam1#2" gives "abc";
         * text with no slash is returned whole.
         */
        fun getSiteId(deviceUrl: String): String? {
            return getInfoString(deviceUrl)?.split("/")?.firstOrNull()
        }

        /**
         * Takes the second slash-separated part and drops everything from the first "#", so the
         * example above gives "cam1"; returns "" when the marker or the second part is missing.
         */
        fun getCameraId(deviceUrl: String): String {
            var id = getInfoString(deviceUrl)?.split("/")?.getOrNull(1) ?: return ""
            if ("#" in id) {
                id = id.split("#").firstOrNull().orEmpty()
            }
            return id
        }

        val refreshShutterCommand: Command
            get() = Command("refreshShutterStatus")
    }

    /**
     * Falls back to UNKNOWN when neither the companion parser nor any constant matches the shutter
     * status value.
     */
    val currentOpenCloseState: EPOSDevicesStates.OpenCloseStates
        get() {
            val value = "myfox:ShutterStatusState".stateValue(this)
            // Use the enum companion's parser when it has one, otherwise match the constant names exactly
            @Suppress("UNCHECKED_CAST")
            val getter = EPOSDevicesStates.OpenCloseStates::class.companionObjectInstance
                    as? EPOSDevicesStates.IGetter<EPOSDevicesStates.OpenCloseStates>
            return getter?.fromString(value)
                ?: EPOSDevicesStates.OpenCloseStates::class.java.enumConstants
                    ?.firstOrNull { it.toString().equals(value, false) }
                ?: EPOSDevicesStates.OpenCloseStates.UNKNOWN
        }

    /**
     * Never derives states from commands; the result is always empty.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> = emptyList()

    val siteId: String
        get() = getSiteId(deviceUrl) ?: ""

    val infoString: String
        get() = getInfoString(deviceUrl) ?: ""

    val cameraId: String
        get() = getCameraId(deviceUrl) ?: ""
}
