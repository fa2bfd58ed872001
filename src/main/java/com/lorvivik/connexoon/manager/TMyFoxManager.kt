/*
 * Wraps the LorvivikProtect SDK and looks up MYFOX devices. init registers the SDK with production
 * or development consumer credentials, chosen by the server. authenticate and isValidToken go
 * through LorvivikProtectConfigurator, and the lookup helpers scan DeviceManager's device list for
 * the MYFOX protocol. clear disconnects the SDK.
 */
package com.lorvivik.connexoon.manager

import android.app.Application
import android.text.TextUtils
import com.drarefen.epos.configurator.LorvivikProtectConfigurator
import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.deviceGateway
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.models.Protocol
import com.lorvivik.connexoon.ConnexoonServer
import com.lorvivik.protect.sdk.LorvivikProtect

/**
 * Holds LorvivikProtect SDK registration and token state for MYFOX devices.
 */
class TMyFoxManager : ConnexoonManager() {

    /**
     * Goes through disconnect, so exceptions from the SDK do not leave clear.
     */
    override fun clear() {
        disconnect()
    }

    override fun initialize() {

    }

    /**
     * The key and secret pair is chosen by ConnexoonServer.isProdServer(). The log level is set
     * before register is called.
     */
    fun init(application: Application) {
        val isProdServer = ConnexoonServer.isProdServer()
        val consumerProdKey = "YOUR_PROD_CLIENT_ID"
        val consumerProdSecret = "YOUR_PROD_CLIENT_SECRET"
        val consumerDevKey = "YOUR_DEV_CLIENT_ID"
        val consumerDevSecret = "YOUR_DEV_CLIENT_SECRET"
        LorvivikProtect.setLogLevel(2)
        if (isProdServer) {
            LorvivikProtect.register(application, consumerProdKey, consumerProdSecret, "", null, null)
        } else {
            LorvivikProtect.register(application, consumerDevKey, consumerDevSecret, "", null, null)
        }
    }

    /**
     * The completion is null, so the outcome is not observed here. Callers can check isValidToken
     * afterwards.
     */
    fun authenticate() {
        LorvivikProtectConfigurator.getInstance().authenticateForTokenWithCompletion(null)
    }

    /**
     * Any Exception is printed and swallowed.
     */
    fun disconnect() {
        try {
            LorvivikProtect.disconnect(); 
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True for any non-empty access token, with no check of expiry. TextUtils.isEmpty treats both
     * null and "" as empty.
     */
    fun isValidToken(): Boolean {
        return !TextUtils.isEmpty(LorvivikProtectConfigurator.getInstance().getAccessToken())
    }

    /**
     * Skips null entries and stops at the first MYFOX device. An empty device list gives false.
     */
    fun isMyFoxDevicePresent(): Boolean {
        var isMyFoxDevicePresent = false;
        val devices = DeviceManager.getInstance().devices
        if (devices.isNotEmpty()) {
            for (device in devices) {
                if(device != null) {
                    if (device.isProtocol(Protocol.MYFOX)) {
                        isMyFoxDevicePresent = true;
                        break;
                    }
                }
            }
        }
        return isMyFoxDevicePresent
    }

    /**
     * Returns the first MYFOX device in list order, or null if there is none.
     */
    fun getFirstMyFoxDevice(): Device? {
        var myFoxDevice: Device? = null
        val devices = DeviceManager.getInstance().devices
        for (device in devices) {
            if(device != null) {
                if (device.isProtocol(Protocol.MYFOX)) {
                    myFoxDevice = device;
                    break;
                }
            }
        }
        return myFoxDevice
    }

    /**
     * Example: for siteId "42" this is true if any MYFOX device's gateway equals
     * "LORVIVIK_PROTECT-42".
     */
    fun isMyFoxDevicePresentForSite(siteId: String): Boolean {
        // First collects every MYFOX device, then compares each one's deviceGateway with the id
        // built from siteId.
        var isMyFoxDevicePresentForSite = false;
        val devices = DeviceManager.getInstance().devices;
        val myFoxDevices = ArrayList<Device>();
        for (device in devices) {
            if(device != null) {
                if (device.isProtocol(Protocol.MYFOX)) {
                    myFoxDevices.add(device)
                }
            }
        }
        if (myFoxDevices.any {
                it.deviceGateway.equals(getLorvivikProtectGateway(siteId))
            }){
            isMyFoxDevicePresentForSite = true
        }
        return isMyFoxDevicePresentForSite
    }



    /**
     * The gateway id is built by prefixing the site id, with no validation, so an empty siteId
     * gives "LORVIVIK_PROTECT-".
     */
    fun getLorvivikProtectGateway(siteId: String): String
    {
        return  "LORVIVIK_PROTECT-$siteId";
    }

    companion object {
        /**
         * Lazy singleton, built on first access.
         */
        val instance: TMyFoxManager by lazy { TMyFoxManager() }

    }
}
