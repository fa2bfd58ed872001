/*
 * Lists the setup parts a login can load, each holding the bit that stands for it in an init mask.
 * EPInitCacheRequester compares these bit values to decide which answers to keep for the next
 * login.
 */
package com.drarefen.epos.requests.init

import com.drarefen.epos.manager.InitManager.AppInitMask

/**
 * One part of the setup to load, with its bit in the init masks (the app's AppInitMask bit where it
 * has one).
 */
enum class EPInitMask(val initMask: Long) {
    EndUser(AppInitMask.EndUser.id),
    Setup(AppInitMask.Setup.id),
    ActionGroup(AppInitMask.ActionGroup.id),
    History(AppInitMask.History.id),
    ScheduledActionGroup(AppInitMask.ScheduledActionGroup.id),
    Trigger(AppInitMask.Trigger.id),
    UserPreferences(AppInitMask.UserPreferences.id),
    InteractiveNotification(AppInitMask.InteractiveNotification.id),
    InteractiveNotificationHistory(AppInitMask.InteractiveNotificationHistory.id),
    SetupOption(AppInitMask.SetupOption.id),
    SetupQuota(AppInitMask.SetupQuota.id),
    ConditionGroup(AppInitMask.ConditionGroup.id),
    CalendarDay(AppInitMask.CalendarDay.id),
    CalendarRule(AppInitMask.CalendarRule.id),
    Gateways(AppInitMask.Gateways.id),
    GatewayVersion(AppInitMask.GatewayVersion.id),
    DawnTime(AppInitMask.DawnTime.id),
    DuskTime(AppInitMask.DuskTime.id),
    Secrets(AppInitMask.Secrets.id),
    PartnerOffers(AppInitMask.PartnerOffers.id),
    /**
     * These two entries have no AppInitMask id, so their bits (1048576 and 2097152) are written
     * here. They must not equal any AppInitMask id, because masks are matched by value.
     */
    AvailableProtocol(1L shl 20),
    ActiveProtocols(1L shl 21)
}
