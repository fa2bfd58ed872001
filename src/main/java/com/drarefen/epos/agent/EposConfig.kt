package com.drarefen.epos.agent

import android.content.Context

import com.drarefen.epos.device.DefaultDeviceFactory
import com.drarefen.epos.device.DefaultOGPFeatureFactory
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceComparator
import com.drarefen.epos.device.DeviceFactory
import com.drarefen.epos.device.OGPFeatureFactory
import com.drarefen.epos.logger.DefaultLogger
import com.drarefen.epos.logger.ILog
import com.drarefen.epos.requests.DefaultEPOSRequestManagerFactory
import com.drarefen.epos.requests.EPOSRequestManagerFactory
import com.drarefen.epos.uiclass.DefaultUiClassFactory
import com.drarefen.epos.uiclass.UiClass
import com.drarefen.epos.uiclass.UiClassComparator
import com.drarefen.epos.uiclass.UiClassFactory

/**
 * Data class containing all the information EPOS requires to start up
 *
 * @param context Android context
 * @param requestManagerFactory Factory building request managers. Defaults to DefaultEPOSRequestManagerFactory
 * @param deviceFactory Factory building devices. Defaults to DefaultDeviceFactory
 * @param uiClassFactory Factory building uiClass. Defaults to DefaultUiClassFactory
 * @param ogpFeatureFactory Factory building ogp features. Defaults to DefaultOGPFeatureFactory
 * @param requestDefaults Default request settings. Defaults to RequestSettings(InstanceType.Default)
 * @param deviceComparator Comparator used to define devices order. Defaults to DeviceComparator()
 * @param uiClassComparator Comparator used to  define uiClasses order. Defaults to UiClassComparator()
 * @param logger Logger for eposSdk logs. Defaults to DefaultLogger
 * @param checkCommandDefinitionOnLocalMode if set to true, it removes all the commands that are added to the request and not exist in object definition from command definition in local mode
 * @param logJsonResponseToStorage if set to true, logs the JSON responses
 * @param supportRequestRestriction if set to true, optimizes the requests with predefined restrictions
 * @param encryptCache if set to true, caches the data in a encrypted shared preferences
 * @param isStaConcurrencySupported if set to true, it checks the concurrent modification exception for the devices
 * @param pingRequestUrl URL for PING requests
 */
data class EposConfig(
    val context: Context,
    val requestManagerFactory: EPOSRequestManagerFactory = DefaultEPOSRequestManagerFactory(),
    val deviceFactory: DeviceFactory = DefaultDeviceFactory(),
    val uiClassFactory: UiClassFactory = DefaultUiClassFactory(),
    val ogpFeatureFactory: OGPFeatureFactory = DefaultOGPFeatureFactory(),
    val requestDefaults: RequestSettings = RequestSettings(InstanceType.Default),
    val deviceComparator: Comparator<Device> = DeviceComparator(),
    val uiClassComparator: Comparator<UiClass> = UiClassComparator(),
    val logger: ILog = DefaultLogger,
    val pingRequestUrl: String,
    val checkCommandDefinitionOnLocalMode: Boolean = false,
    internal val logJsonResponseToStorage: Boolean = false,
    internal val supportRequestRestriction: Boolean = false,
    internal val encryptCache: Boolean = false,
    internal val isStaConcurrencySupported: Boolean = false
)
