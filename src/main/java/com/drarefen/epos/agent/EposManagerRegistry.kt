/*
 * Starts up and tears down the library's singleton managers and device-protocol configurators from
 * one place. initializeManagers first gives SessionManager its request manager and registers
 * PollManager for logout, then calls initialize on each remaining singleton in a fixed sequence.
 * clearManagers calls clear on the singletons and on the request manager from the agent's factory,
 * then resets the agent's offline flag. Both functions act only on shared global state.
 */
package com.drarefen.epos.agent

import com.drarefen.epos.configurator.BftConfigurator
import com.drarefen.epos.configurator.EPMullerConfigurator
import com.drarefen.epos.configurator.EPNetatmoConfigurator
import com.drarefen.epos.configurator.EnoceanConfigurator
import com.drarefen.epos.configurator.IOConfigurator
import com.drarefen.epos.configurator.EPOpenDoorsConfigurator
import com.drarefen.epos.configurator.RTDConfigurator
import com.drarefen.epos.configurator.RTSConfigurator
import com.drarefen.epos.configurator.LorvivikProtectConfigurator
import com.drarefen.epos.configurator.LorvivikThermostatConfigurator
import com.drarefen.epos.configurator.SonosConfigurator
import com.drarefen.epos.configurator.ZigbeeConfigurator
import com.drarefen.epos.manager.AccountManager
import com.drarefen.epos.manager.ActionGroupManager
import com.drarefen.epos.manager.CalendarDayManager
import com.drarefen.epos.manager.CalendarRuleManager
import com.drarefen.epos.manager.CameraManager
import com.drarefen.epos.manager.ConditionGroupManager
import com.drarefen.epos.manager.ConfigurationManager
import com.drarefen.epos.manager.CountryInformationManager
import com.drarefen.epos.manager.DashboardManager
import com.drarefen.epos.manager.DeviceAreaManager
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPAccountManager
import com.drarefen.epos.manager.EPActionGroupManager
import com.drarefen.epos.manager.EPCalendarRuleManager
import com.drarefen.epos.manager.EPConfigurationManager
import com.drarefen.epos.manager.EPConnectivityManager
import com.drarefen.epos.manager.EPDelayedTriggerScheduleManager
import com.drarefen.epos.manager.EPExecutionManager
import com.drarefen.epos.manager.EPGatewayProtocolsManager
import com.drarefen.epos.manager.EPGatewayVersionManager
import com.drarefen.epos.manager.EPHistoryManager
import com.drarefen.epos.manager.EPHistoryValuesManager
import com.drarefen.epos.manager.EPMediaRendererManager
import com.drarefen.epos.manager.EPPlaceManager
import com.drarefen.epos.manager.EPPlacesManager
import com.drarefen.epos.manager.EPSecretsManager
import com.drarefen.epos.manager.EPSetupManager
import com.drarefen.epos.manager.EPUserPreferenceManager
import com.drarefen.epos.manager.EPVersionManager
import com.drarefen.epos.manager.ExecutionManager
import com.drarefen.epos.manager.ExternalServicesManager
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.manager.InteractiveNotificationManager
import com.drarefen.epos.manager.NotificationManager
import com.drarefen.epos.manager.PartnerOfferManager
import com.drarefen.epos.manager.PlaceManager
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.manager.PushNotificationManager
import com.drarefen.epos.manager.SensorHistoryValuesManager
import com.drarefen.epos.manager.SessionManager
import com.drarefen.epos.manager.SetupTriggerManager
import com.drarefen.epos.manager.UiClassManager
import com.drarefen.epos.manager.UserPreferencesManager
import com.drarefen.epos.manager.ZoneManager
import com.drarefen.epos.provider.scheduledActionGroup.EPScheduledActionGroupRequest

/**
 * As a Kotlin object it has one instance per process and keeps no state of its own, and internal
 * visibility keeps both entry points inside the module.
 */
internal object EposManagerRegistry {

    /**
     * Runs the calls strictly top to bottom on the calling thread. Adding a manager means adding
     * its initialize call here and, if it holds state, a clear call in clearManagers; both lists
     * are kept by hand and are not identical.
     */
    fun initializeManagers() {
        // The request manager comes from the factory configured on EPOSAgent and is handed to
        // SessionManager before any initialize call below runs.
        SessionManager.getInstance().setEPOSRequestManager(EPOSAgent.getEPOSRequestManagerFactory().getRequestManager())
        // PollManager is registered so SessionManager can notify it on logout; the registration
        // happens on every call to initializeManagers.
        SessionManager.getInstance().registerLogoutListener(PollManager.getInstance())
        // The remaining managers follow in the order written with no error handling between calls,
        // so an exception thrown by one initialize stops all later initializations.
        GatewayManager.getInstance().initialize()
        DashboardManager.getInstance().initialize()
        DeviceManager.getInstance().initialize()
        ActionGroupManager.getInstance().initialize()
        EPSetupManager.getInstance().initialize()
        PlaceManager.getInstance().initialize()
        SensorHistoryValuesManager.getInstance().initialize()
        ZoneManager.getInstance().initialize()
        DeviceAreaManager.getInstance().initialize()
        CalendarDayManager.getInstance().initialize()
        ConditionGroupManager.getInstance().initialize()
        SetupTriggerManager.getInstance().initialize()
        AccountManager.getInstance().initialize()
        ConfigurationManager.getInstance().initialize()
        EPConfigurationManager.getInstance().initialize()
        IOConfigurator.getInstance().initialize()
        LorvivikProtectConfigurator.getInstance().initialize()
        LorvivikThermostatConfigurator.getInstance().initialize()
        RTSConfigurator.getInstance().initialize()
        ZigbeeConfigurator.getInstance().initialize()
        RTDConfigurator.getInstance().initialize()
        // Singletons are reached in three ways: getInstance() for Java-style classes, an instance
        // property, and direct calls on Kotlin objects such as this one; the call style must match
        // how each type is declared.
        EPOpenDoorsConfigurator.initialize()
        CameraManager.getInstance().initialize()
        UserPreferencesManager.getInstance().initialize()
        PushNotificationManager.getInstance().initialize()
        InteractiveNotificationManager.getInstance().initialize()
        ExecutionManager.getInstance().initialize()
        NotificationManager.getInstance().initialize()
        CountryInformationManager.getInstance().initialize()
        CountryInformationManager.getInstance().initialize()
        EPMediaRendererManager.getInstance().initialize()
        SonosConfigurator.getInstance().initialize()
        EPPlaceManager.getInstance().initialize()
        PartnerOfferManager.getInstance().initialize()
        BftConfigurator.getInstance().initialize()
        EPConnectivityManager.getInstance().initialize()
        EPHistoryValuesManager.getInstance().initialize()
        EPPlacesManager.getInstance().initialize()
        EPVersionManager.getInstance().initialize()
        EPSecretsManager.getInstance().initialize()
        EPAccountManager.getInstance().initialize()
        EnoceanConfigurator.getInstance().initialize()
        // EPScheduledActionGroupRequest is initialized and cleared together with the managers,
        // even though it lives in the provider package.
        EPScheduledActionGroupRequest.getInstance().initialize()
        EPUserPreferenceManager.getInstance().initialize()
        EPDelayedTriggerScheduleManager.getInstance().initialize()
        EPExecutionManager.instance.initialize()
        EPHistoryManager.instance.initialize()
        EPActionGroupManager.initialize()
        ExternalServicesManager.initialize()
        EPMullerConfigurator.instance.initialize()
        EPNetatmoConfigurator.getInstance().initialize()
        CalendarRuleManager.getInstance().initialize()
        EPCalendarRuleManager.initialize()
        EPGatewayProtocolsManager.initialize()
        EPGatewayVersionManager.initialize()
    }

    /**
     * Resets the shared singletons one after another. It also clears PollManager, UiClassManager
     * and InitManager, which initializeManagers does not set up, so membership and order differ
     * between the two functions.
     */
    fun clearManagers() {
        // SessionManager and PollManager are cleared first, ahead of the data-holding managers
        // below.
        SessionManager.getInstance().clear()
        PollManager.getInstance().clear()
        UserPreferencesManager.getInstance().clear()
        EPSetupManager.getInstance().clear()
        ActionGroupManager.getInstance().clear()
        DeviceManager.getInstance().clear()
        GatewayManager.getInstance().clear()
        PlaceManager.getInstance().clear()
        UiClassManager.getInstance().clear()
        DashboardManager.getInstance().clear()
        InitManager.getInstance().clear()
        SensorHistoryValuesManager.getInstance().clear()
        ZoneManager.getInstance().clear()
        DeviceAreaManager.getInstance().clear()
        CalendarDayManager.getInstance().clear()
        CalendarRuleManager.getInstance().clear()
        SetupTriggerManager.getInstance().clear()
        AccountManager.getInstance().clear()
        ConditionGroupManager.getInstance().clear()
        ConfigurationManager.getInstance().clear()
        EPConfigurationManager.getInstance().clear()
        IOConfigurator.getInstance().clear()
        LorvivikProtectConfigurator.getInstance().clear()
        LorvivikThermostatConfigurator.getInstance().clear()
        RTSConfigurator.getInstance().clear()
        ZigbeeConfigurator.getInstance().clear()
        EPOpenDoorsConfigurator.clear()
        CameraManager.getInstance().clear()
        PushNotificationManager.getInstance().clear()
        InteractiveNotificationManager.getInstance().clear()
        NotificationManager.getInstance().clear()
        CountryInformationManager.getInstance().clear()
        SonosConfigurator.getInstance().clear()
        BftConfigurator.getInstance().clear()
        EPConnectivityManager.getInstance().clear()
        EPHistoryValuesManager.getInstance().clear()
        EPPlacesManager.getInstance().clear()
        EPAccountManager.getInstance().clear()
        // The request manager is fetched again from the agent's factory, and the safe call skips
        // clearing when the factory returns null. A later initializeManagers call hands the
        // factory's manager to SessionManager again.
        EPOSAgent.getEPOSRequestManagerFactory().getRequestManager()?.clear()
        EPPlaceManager.getInstance().clear()
        PartnerOfferManager.getInstance().clear()
        EPVersionManager.getInstance().clear()
        EPSecretsManager.getInstance().clear()
        EnoceanConfigurator.getInstance().clear()
        EPScheduledActionGroupRequest.getInstance().clear()
        EPUserPreferenceManager.getInstance().clear()
        EPDelayedTriggerScheduleManager.getInstance().clear()
        EPExecutionManager.instance.clear()
        EPHistoryManager.instance.clear()
        EPActionGroupManager.clear()
        ExternalServicesManager.clear()
        EPMullerConfigurator.instance.clear()
        EPNetatmoConfigurator.getInstance().clear()
        EPCalendarRuleManager.clear()
        EPGatewayProtocolsManager.clear()
        EPGatewayVersionManager.clear()
        // The offline flag is reset last, so the next initialization starts with EPOSAgent not
        // marked offline, whatever mode the previous session ended in.
        EPOSAgent.isOffLine = false
    }
}
