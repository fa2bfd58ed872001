/*
 * Collects EposConfig settings as mutable properties with defaults, so a caller overrides only
 * what it needs. The request defaults stay a nested builder and become settings only when build()
 * runs.
 */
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
 * Builder for the [EposConfig]
 */
class EposConfigBuilder(
    val context: Context,
    var requestManagerFactory: EPOSRequestManagerFactory = DefaultEPOSRequestManagerFactory(),
    var deviceFactory: DeviceFactory = DefaultDeviceFactory(),
    var uiClassFactory: UiClassFactory = DefaultUiClassFactory(),
    var ogpFeatureFactory: OGPFeatureFactory = DefaultOGPFeatureFactory(),
    var requestDefaults: RequestSettingsBuilder = RequestSettingsBuilder(),
    var deviceComparator: Comparator<Device> = DeviceComparator(),
    var uiClassComparator: Comparator<UiClass> = UiClassComparator(),
    var logger: ILog = DefaultLogger,
    var encryptCache: Boolean = false,
    var pingRequestUrl: String = "https://www.google.com",
    var checkCommandDefinitionOnLocalMode: Boolean = false,
    internal var logJsonResponseToStorage: Boolean = false,
    internal var supportRequestRestriction: Boolean = false
){

    /**
     * Each call creates a new EposConfig from the current property values and builds the request
     * defaults again, so property changes made later affect only later calls.
     */
    internal fun build(): EposConfig{
        // Arguments are passed by position, and their order differs from the property order:
        // pingRequestUrl comes before the flags and encryptCache is last. Four Boolean parameters
        // sit next to each other, so a reorder would still compile and would silently swap flags.
        return EposConfig(
            context,
            requestManagerFactory,
            deviceFactory,
            uiClassFactory,
            ogpFeatureFactory,
            requestDefaults.build(),
            deviceComparator,
            uiClassComparator,
            logger,
            pingRequestUrl,
            checkCommandDefinitionOnLocalMode,
            logJsonResponseToStorage,
            supportRequestRestriction,
            encryptCache
        )
    }

}
