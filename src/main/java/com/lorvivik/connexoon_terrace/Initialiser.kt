/*
 * Starts the Epos agent with this app's device factory, UI-class factory and a device comparator,
 * and sets its request settings, including a bundled raw keystore and a user-agent suffix.
 */
package com.lorvivik.connexoon_terrace

import android.content.Context
import com.drarefen.epos.agent.InstanceType
import com.drarefen.epos.agent.requestSettings
import com.drarefen.epos.agent.startEpos
import com.drarefen.epos.agent.trustedCertificate
import com.drarefen.epos.device.Device
import com.lorvivik.connexoon.device.helper.DeviceComparator
import com.lorvivik.connexoon_terrace.device.CDeviceFactory
import com.lorvivik.connexoon_terrace.uiclass.CUIClassFactory

object Initialiser {

    /**
     * Generates Java overloads so Java callers can omit the trailing defaults; the Kotlin callers
     * shown pass only deviceComparator, by name.
     */
    @JvmOverloads
    fun initEpos(context: Context, defaultRequest: Boolean = false, deviceComparator: Comparator<Device> = DeviceComparator()) {
        context.startEpos {
            this.deviceFactory = CDeviceFactory()
            this.uiClassFactory = CUIClassFactory()
            this.deviceComparator = deviceComparator

            requestSettings {
                // When defaultRequest is false the type comes from getInstanceType, which returns
                // Default for any context, so both branches select Default.
                instanceType = if (defaultRequest) InstanceType.Default else getInstanceType(context)
                trustedCertificate {
                    keystoreId = R.raw.keystore
                    keystorePassword = "KEYSTORE_PASSWORD"
                    userAgentAppending = " application/ConnexoonioTerraceAndroid"
                }
            }
        }
    }

    private fun getInstanceType(context: Context): InstanceType = InstanceType.Default

}
