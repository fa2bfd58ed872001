@file:JvmName("DeviceUrlKt")

package com.drarefen.epos.models.local

import java.net.URI
import java.net.URISyntaxException

/**
 * Wraps the raw device url string; the helpers below split it on "/" and "#".
 */
@Suppress("NewApi")
@JvmInline
value class DeviceUrl(val url: String)

val DeviceUrl.deviceSubSystem: String
    get() {
        val default = "";
        try {
            // The subsystem is the URI fragment after "#", and a url without one yields "". The
            // split fallback below runs only when parsing throws.
            return URI(url)?.fragment?:default;
        } catch (e: URISyntaxException) {
            e.printStackTrace();
        } catch (e: NullPointerException) {
            e.printStackTrace();
        }
        val href = url.splitUrl;
        if (href.isEmpty()) return "";
        val deviceId = href[href.size - 1].split("#");
        return if (deviceId.size > 1) deviceId[1] else default;
    }

val DeviceUrl.deviceNode: String
    get() {
        val href = url.splitUrl;
        if (href.isEmpty()) return "";
        val deviceName: String = href[href.size - 1];
        return deviceName.replace("#.*".toRegex(), "");
    }

val DeviceUrl.deviceAddress: String
    get() {
        val href = url.splitUrl;
        // The address is the fourth path segment; shorter urls have none
        if (href.size < 4) return "";
        return href[3].split("#")[0];
    }

val DeviceUrl.deviceGateway: String
    get() {
        val href = url.splitUrl;
        // The gateway is the third path segment; shorter urls have none
        if (href.size < 3) return "";
        val systemName = href[2];
        return systemName.replace("#.*".toRegex(), "");
    }

/**
 * Splits on "/" and drops the trailing empty parts
 */
private val String.splitUrl: Array<String>
    get() = this.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray();
