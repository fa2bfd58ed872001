/*
 * Turns each init answer into the state of the manager it belongs to. Every public process
 * function goes through process(), which decodes the bytes as UTF-8 and runs the parse block. Only
 * after the block succeeds does it hand the bytes to EPInitCacheRequester.save, and it skips that
 * when the caller passed the DEMO_HEADERS map itself. Any exception is logged and turned into
 * false, and assignments the block made before throwing stay in place. getFile() supplies the
 * local bytes for the cache and demo paths.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.EPOS
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.init.features.DEMO_HEADERS
import com.drarefen.epos.models.ActionGroup
import com.drarefen.epos.models.CalendarDay
import com.drarefen.epos.models.EndUser
import com.drarefen.epos.models.Gateway
import com.drarefen.epos.models.HistoryExecution
import com.drarefen.epos.models.InteractiveNotification
import com.drarefen.epos.models.Place
import com.drarefen.epos.models.Quota
import com.drarefen.epos.models.Setup
import com.drarefen.epos.parsers.JSONCalendarRuleParser
import com.drarefen.epos.requests.init.EPInitCacheRequester
import com.drarefen.epos.requests.init.EPInitMask
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses each init answer (from the server, the cache or the demo files) into its managers. Each
 * process function returns false when the answer cannot be read. An answer from the server is kept
 * in the cache when its mask is cached.
 */
class InitParserManager private constructor() {

    /**
     * Replaces the whole gateway list, and setGateways carries over the versions of gateways whose
     * ids stay the same.
     */
    fun processGateways(file: ByteArray, headers: Map<String, String>) = process(EPInitMask.Gateways, "gateways", file, headers) {
        GatewayManager.getInstance().setGateways(JSONArray(it).objects().map(::Gateway))
    }

    /**
     * Sets the version on the first gateway only. With no gateway held, the value is dropped, yet
     * the call still returns true and the answer is saved.
     */
    fun processGatewayVersion(file: ByteArray, headers: Map<String, String>) = process(EPInitMask.GatewayVersion, "version", file, headers) {
        GatewayManager.getInstance().currentGateWay?.gatewayVersion = JSONObject(it).optString("result")
    }

    fun processPartnerOffers(file: ByteArray, headers: Map<String, String>) = process(EPInitMask.PartnerOffers, "partnerOffer", file, headers) {
        PartnerOfferManager.getInstance().partnerOffers = JSONArray(it).objects()
    }

    /**
     * Passes DEMO_HEADERS, so this answer is never saved. The block only checks that the bytes
     * form a JSON array and keeps nothing.
     */
    fun processAvailableProtocols(file: ByteArray) = process(EPInitMask.AvailableProtocol, "available_protocols", file, DEMO_HEADERS) {
        JSONArray(it)
    }

    fun processActiveProtocols(file: ByteArray) = process(EPInitMask.ActiveProtocols, "active_protocols", file, DEMO_HEADERS) {
        JSONArray(it)
    }

    /**
     * The setup brings its gateways, its devices (built by EPOSAgent.deviceFactory) and its places.
     */
    fun processSetup(file: ByteArray, headers: Map<String, String>) = process(EPInitMask.Setup, "setup", file, headers) {
        val json = JSONObject(it)
        // Assigned before the gateways, devices and places. If a later step throws, the new setup
        // stays while the call returns false.
        EPSetupManager.getInstance().currentSetup = Setup(json)
        // Without a gateways key, the held gateway list is left as it is.
        json.optJSONArray("gateways")?.let { gateways -> GatewayManager.getInstance().setGateways(gateways.objects().map(::Gateway)) }
        // A missing devices key still resets the devices, to an empty array.
        DeviceManager.getInstance().setDevices(json.optJSONArray("devices") ?: JSONArray())
        // A missing rootPlace passes null, which empties the place list.
        PlaceManager.getInstance().setRootPlace(json.optJSONObject("rootPlace")?.let(::Place))
    }

    fun processDawnDuskTime(file: ByteArray, headers: Map<String, String>, isDawn: Boolean) =
        process(if (isDawn) EPInitMask.DawnTime else EPInitMask.DuskTime, if (isDawn) "dawn" else "dusk", file, headers) {
            // getLong throws when result is absent or not a number, so the call returns false and
            // nothing is saved.
            val time = JSONObject(it).getLong("result")
            if (isDawn) EPSetupManager.getInstance().dawnTime = time else EPSetupManager.getInstance().duskTime = time
        }

    fun processEndUser(file: ByteArray, headers: Map<String, String>) = process(EPInitMask.EndUser, "enduser", file, headers) {
        EPAccountManager.getInstance().endUser = EndUser(JSONObject(it))
    }

    fun processSetupOption(file: ByteArray, headers: Map<String, String>) = process(EPInitMask.SetupOption, "setupOption", file, headers) {
        EPSetupManager.getInstance().setupOptions = JSONArray(it).objects()
    }

    fun processSetupOptionQuota(file: ByteArray, headers: Map<String, String>) = process(EPInitMask.SetupQuota, "setupOptionQuota", file, headers) {
        EPAccountManager.getInstance().quota = Quota(JSONObject(it))
    }

    fun processActionGroup(file: ByteArray, headers: Map<String, String>) = process(EPInitMask.ActionGroup, "actionGroup", file, headers) {
        // The same parsed list goes to both action group managers.
        val actionGroups = JSONArray(it).objects().map(::ActionGroup)
        ActionGroupManager.getInstance().loadActionGroups(actionGroups)
        EPActionGroupManager.actionGroups = actionGroups
    }

    fun processScheduleAction(file: ByteArray, headers: Map<String, String>) = process(EPInitMask.ScheduledActionGroup, "scheduleAction", file, headers) {
        ActionGroupManager.getInstance().scheduledActionGroups = JSONArray(it).objects()
    }

    fun processCalendarDayList(file: ByteArray, headers: Map<String, String>) = process(EPInitMask.CalendarDay, "calendarDayList", file, headers) {
        CalendarDayManager.getInstance().setDayList(JSONArray(it).objects().map(::CalendarDay))
    }

    fun processCalendarDayRules(file: ByteArray, headers: Map<String, String>) = process(EPInitMask.CalendarRule, "calendarDayRules", file, headers) {
        // Reads the raw bytes through its own parser rather than the decoded string. A false
        // result throws through check(), and process() turns that into false.
        val parser = JSONCalendarRuleParser()
        check(parser.parse(file.inputStream())) { "Unreadable calendar rules" }
        CalendarRuleManager.getInstance().run {
            setWeeklyRules(parser.getParsedCalendarWeeklyRule())
            setDailyRules(parser.getParsedCalendarDailyRule())
            setSpecificRules(parser.getParsedCalendarSpecificDayRule())
        }
        // Builds one list: weekly rules, then daily rules, then specific-day rules.
        EPCalendarRuleManager.setRules(parser.getParsedCalendarWeeklyRule() + parser.getParsedCalendarDailyRule() +
            parser.getParsedCalendarSpecificDayRule())
    }

    fun processConditionGroups(file: ByteArray, headers: Map<String, String>) = process(EPInitMask.ConditionGroup, "conditionGroups", file, headers) {
        ConditionGroupManager.getInstance().conditions = ConditionGroupManager.parse(it)
    }

    /**
     * Keeps the executions of the history, the latest first.
     */
    fun processHistory(file: ByteArray, headers: Map<String, String>) = process(EPInitMask.History, "history", file, headers) {
        // Entries without historyType count as executions. A missing eventTime reads as 0 and
        // sorts last, and ties keep their order from the answer.
        DashboardManager.getInstance().allHistoryExecutions = JSONArray(it).objects()
            .filter { entry -> entry.optString("historyType", "execution") == "execution" }
            .sortedByDescending { entry -> entry.optLong("eventTime") }
            .map(::HistoryExecution)
    }

    fun processInteractiveNotifications(file: ByteArray, headers: Map<String, String>) =
        process(EPInitMask.InteractiveNotification, "interactiveNotifications", file, headers) {
            InteractiveNotificationManager.getInstance().notifications = JSONArray(it).objects().map(::InteractiveNotification)
        }

    fun processInteractiveNotificationsHistory(file: ByteArray, headers: Map<String, String>) =
        process(EPInitMask.InteractiveNotificationHistory, "interactiveNotificationsHistory", file, headers) {
            InteractiveNotificationManager.getInstance().history = JSONArray(it).objects().map(::InteractiveNotification)
        }

    fun processSecrets(file: ByteArray, headers: Map<String, String>) = process(EPInitMask.Secrets, "secrets", file, headers) {
        EPSecretsManager.getInstance().secrets = EPSecretsManager.parse(it)
    }

    fun processSetupTrigger(file: ByteArray, headers: Map<String, String>) = process(EPInitMask.Trigger, "setupTriggers", file, headers) {
        SetupTriggerManager.getInstance().triggers = SetupTriggerManager.parse(it)
    }

    fun processUserPreference(file: ByteArray, headers: Map<String, String>) = process(EPInitMask.UserPreferences, "userPreference", file, headers) {
        UserPreferencesManager.getInstance().preferences = JSONArray(it).objects().map(UserPreferencesManager::UserPreference)
    }

    private fun process(mask: EPInitMask, fileName: String, file: ByteArray, headers: Map<String, String>, parse: (String) -> Unit): Boolean =
        try {
            parse(String(file, Charsets.UTF_8))
            // Compared by identity, so only the DEMO_HEADERS instance itself skips the save; an
            // equal map does not.
            if (headers !== DEMO_HEADERS) EPInitCacheRequester.getInstance().save(mask, fileName, file)
            true
        } catch (e: Exception) {
            EPOS.log.e(TAG, "Cannot read $mask: ${e.message}")
            false
        }

    /**
     * Skips elements that are not objects: [{"a":1}, 5, null] gives one object.
     */
    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).mapNotNull { optJSONObject(it) }

    companion object {
        private const val TAG = "InitParserManager"
        private val instance = InitParserManager()

        @JvmStatic
        fun getInstance(): InitParserManager = instance

        /**
         * The local answer of a file: with the preference cache on, the cached answer; else the demo
         * file in the app's assets (epos/<name>.json). Empty when there is none.
         */
        @JvmStatic
        fun getFile(name: String): ByteArray {
            // With the preference cache on, the assets are never read, and a missing cache entry
            // gives an empty array.
            if (InitManager.getInstance().cacheType == InitManager.InitCache.PREFERENCE) {
                return EPInitCacheRequester.getInstance().load(name) ?: ByteArray(0)
            }
            return try {
                // Any failure to open or read the asset, such as a missing file, gives an empty
                // array.
                EPOSAgent.context.assets.open("epos/$name.json").use { it.readBytes() }
            } catch (e: Exception) {
                ByteArray(0)
            }
        }
    }
}
