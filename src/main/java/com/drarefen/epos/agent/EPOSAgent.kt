/*
 * Holds the one EposConfig that startEpos stores, and exposes its context, factories, comparator
 * and flags as static members for Kotlin and Java callers. Each config-backed member reads epos on
 * every call and throws through eposNotStarted while it is null, so startEpos must run first.
 * Foreground and offline state go to EposLifeCycle and manager setup to EposManagerRegistry, and
 * none of these read epos here.
 */
package com.drarefen.epos.agent

import android.content.Context

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceFactory
import com.drarefen.epos.device.OGPFeatureFactory
import com.drarefen.epos.requests.EPOSRequestManager
import com.drarefen.epos.requests.EPOSRequestManagerFactory
import com.drarefen.epos.uiclass.UiClassFactory

/**
 * Static entry point of the Agent
 *
 */
object EPOSAgent {

    @JvmField
    internal var epos: EposConfig? = null

    @JvmStatic
    val context: Context
        get() = epos?.context ?: eposNotStarted()

    @JvmStatic
    val deviceFactory: DeviceFactory
        get() = epos?.deviceFactory ?: eposNotStarted()

    @JvmStatic
    val deviceComparator: Comparator<Device>
        get() = epos?.deviceComparator ?: eposNotStarted()

    @JvmStatic
    fun getEPOSRequestManagerFactory(): EPOSRequestManagerFactory =
        epos?.requestManagerFactory ?: eposNotStarted()

    @JvmStatic
    fun getOGPFeatureFactory(): OGPFeatureFactory =
        epos?.ogpFeatureFactory ?: eposNotStarted()

    @JvmStatic
    val uiClassFactory: UiClassFactory
        get() = epos?.uiClassFactory ?: eposNotStarted()

    // state management --------------------------------------------------------

    @JvmStatic
    val isAppInForeground: Boolean
        get() = EposLifeCycle.isAppInForeground()

    @JvmStatic
    fun appIsInBackground() = EposLifeCycle.appIsInBackground()

    @JvmStatic
    fun appIsInForeground() = EposLifeCycle.appIsInForeground()

    /**
     * Reads and writes go straight to EposLifeCycle, so nothing is stored here and this works
     * before startEpos.
     */
    @JvmStatic
    var isOffLine: Boolean
        get() = EposLifeCycle.isOffline()
        set(value) = EposLifeCycle.setOffline(value)

    // manager registry management --------------------------------------------------------

    @JvmStatic
    fun clearManagers() {
        EposManagerRegistry.clearManagers()
    }

    @JvmStatic
    fun initializeManagers() {
        EposManagerRegistry.initializeManagers()
    }

    // rest interface -------------------------------------------------------
    @JvmStatic
    internal val requests: EPOSRequestManager
        get() {
            // Looks up the factory on each access, so it throws before startEpos and otherwise
            // returns whatever getRequestManager returns.
            return getEPOSRequestManagerFactory().getRequestManager()
        }

    /**
     * These flags default to false in EposConfig, but a null config throws instead of returning
     * false.
     */
    @JvmStatic
    fun supportRequestRestriction(): Boolean =
        this.epos?.supportRequestRestriction ?: eposNotStarted()

    @JvmStatic
    fun encryptCache(): Boolean =
        this.epos?.encryptCache ?: eposNotStarted()

    @JvmStatic
    fun checkCommandDefinitionOnLocalMode(): Boolean =
        this.epos?.checkCommandDefinitionOnLocalMode ?: eposNotStarted()

    @JvmStatic
    val isStaConcurrencySupported: Boolean
        get() = this.epos?.isStaConcurrencySupported ?: eposNotStarted()

}
