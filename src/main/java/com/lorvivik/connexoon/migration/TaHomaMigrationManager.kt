/*
 * Decides whether the current gateway may migrate to a separate home app, reads the migration
 * status kept in the current setup's metadata, and shows the dialogs and launches that lead the
 * user to that app, its store page or a web landing page. supportsMigration returns false until a
 * remote configuration provider is registered through initConfig. The remote value is parsed into
 * Tahoma3Migration, which holds AllowedBoxType entries keyed by gateway type. Dismissing the
 * migration sheet is stored per gateway id through LocalPreferenceManager, so showMigrationDialog
 * stays silent for that gateway afterwards.
 */
package com.lorvivik.connexoon.migration

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarefen.epos.extension.asIntList
import com.drarefen.epos.extension.asStringList
import com.drarefen.epos.manager.EPSetupManager
import com.drarefen.epos.manager.GatewayManager
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.extension.gone
import com.lorvivik.connexoon.manager.LocalPreferenceManager
import com.lorvivik.connexoon.utils.IntentUtils
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.InvocationTargetException
import java.util.Locale

object TaHomaMigrationManager {

    private const val HOME_APP_PACKAGE = "com.lorvivik.homeapp"

    private const val MIGRATION_STATUS = "migrationStatus"

    /**
     * Seconds in one day: 60 * 60 * 24 = 86400, used as the minimum fetch interval for the remote
     * configuration.
     */
    val FIREBASE_REMOTE_CONFIG_REFRESH_IN_SECONDS = 60 * 60 * 24L

    val FIREBASE_RC_MIGRATION_KEY = "config_allowed_box"

    /**
     * Null until initConfig runs; supportsMigration treats null as no migration.
     */
    private var migrationRemoteConfig: IMigrationRemoteConfig? = null

    /**
     * Stores the remote configuration provider and starts its initialisation
     * with [FIREBASE_REMOTE_CONFIG_REFRESH_IN_SECONDS] as minimum fetch interval.
     */
    fun initConfig(migrationRemoteConfig: IMigrationRemoteConfig) {
        // Qualified with the object name because the parameter shadows the property.
        TaHomaMigrationManager.migrationRemoteConfig = migrationRemoteConfig
        migrationRemoteConfig.initRemoteConfig(FIREBASE_REMOTE_CONFIG_REFRESH_IN_SECONDS)
    }

    var checkMigrationForce = false

    /**
     * Migration is supported when the current gateway type is allowed by the remote configuration,
     * its subtype is not restricted and one of its partners is allowed.
     */
    fun supportsMigration(): Boolean {
        if (migrationRemoteConfig == null)
            return false
        // A missing or unparsable entry under the key yields null, and migration is refused.
        val migrationConfig =
            migrationRemoteConfig!!.getRemoteConfigMigration(FIREBASE_RC_MIGRATION_KEY)
                ?: return false

        val gateway =
            GatewayManager.getInstance().currentGateWay ?: return false
        // Only the first entry whose type equals the gateway type is consulted; a gateway type
        // with no entry is refused.
        val allowedBoxType =
            migrationConfig.allowedBoxType.find { it.type == gateway.type } ?: return false

        // A restricted subtype vetoes migration even when a partner matches; e.g. subtype 2 with
        // restrictedSubtypes [2] returns false.
        if (allowedBoxType.restrictedSubtypes.contains(gateway.subType))
            return false
        // At least one gateway partner id must be listed in allowedPartners, so a gateway with no
        // partners is refused.
        if (gateway.partners.any { allowedBoxType.allowedPartners.contains(it.partnerId) })
            return true

        return false
    }

    fun getMigrationStatus(): MigrateStatus {
        val currentSetup = EPSetupManager.getInstance().currentSetup
        // Malformed metadata becomes an empty object, and the key is tried as written and then
        // lowercased, so an absent value gives an empty string and thus UNKNOWN.
        return currentSetup?.metadata?.toSafeJson()?.let {
            MigrateStatus.fromValue(MIGRATION_STATUS.getValue(it))
        } ?: MigrateStatus.UNKNOWN
    }

    enum class MigrateStatus(val value: String) {
        REVIEWED("REVIEWED"),
        STARTED("STARTED"),
        FINISHED("FINISHED"),
        UNKNOWN("");

        companion object {
            fun fromValue(value: String): MigrateStatus {
                // Case-insensitive, so "started" maps to STARTED; an empty string matches
                // UNKNOWN's own empty value and any other text falls back to UNKNOWN.
                return values().find { it.value.equals(value, ignoreCase = true) } ?: UNKNOWN
            }
        }
    }

    fun Context.openHomeAppOrPlayStore() {
        try {
            // Launches the app when installed, otherwise opens its store listing in the device
            // language; an exception from either start is printed and swallowed.
            if (IntentUtils.isAppInstalled(HOME_APP_PACKAGE, packageManager)) {
                startActivity(packageManager.getLaunchIntentForPackage(HOME_APP_PACKAGE))
            } else {
                val finalLanguage = Locale.getDefault().language
                startActivity(
                    IntentUtils.getPlayStoreIntent(
                        HOME_APP_PACKAGE,
                        finalLanguage
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openLandingPageWeb(activity: Activity) {
        // Uses the id of the first partner whose status is OWNER, or an empty string when the
        // gateway, its partners or an owner are missing.
        val gatewayId =
            GatewayManager.getInstance().currentGateWay?.partners?.firstOrNull { it.status == "OWNER" }
                ?.partnerId ?: ""
        // Only an empty locale language is replaced by "FR"; any other code is passed through
        // unchanged.
        val language = Locale.getDefault().language.ifEmpty { "FR" }
        val url = getUrlForTahoma(gatewayId, language)
        val intent = IntentUtils.openLinkInExternalBrowser(url)
        activity.startActivity(intent)
    }

    fun getUrlForTahoma(partner: String, language: String): String {
        // Both values are inserted into the query string without encoding.
        return "https://service.vendor.example/webservices/Content.cfc?method=getPage&partner=${partner}&language=${language}&pagecode=migration_apps_connexoon"
    }

    fun isHomeAppInstalled(activity: Activity): Boolean {
        return IntentUtils.isAppInstalled(HOME_APP_PACKAGE, activity.packageManager)
    }

    fun openHomeAppOrLandingPage(activity: Activity) {
        try {
            if (isHomeAppInstalled(activity)) {
                // If this launch throws, the exception is printed and no landing-page fallback
                // runs.
                activity.openAppIfInstalled(HOME_APP_PACKAGE, true)
            } else {
                openLandingPageWeb(activity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun Activity.openAppIfInstalled(
        packageName: String,
        fallbackToPlayStore: Boolean = true
    ) {
        // Starts the package's launch intent when a check passes; otherwise opens a market URI for
        // the package, or does nothing when fallbackToPlayStore is false.
        if (isHomeAppInstalled(this) || packageManager.getLaunchIntentForPackage(
                packageName
            ) != null
        ) {
            startActivity(packageManager.getLaunchIntentForPackage(packageName))
        } else if (fallbackToPlayStore) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        }
    }

    fun showMigrationDialog(context: Activity) {
        val gateway = GatewayManager.getInstance().currentGateWay ?: return
        // Returns without showing anything when there is no current gateway or it has no id.
        val gatewayId = gateway.gateWayId ?: return

        // Vérifier si déjà ignoré
        if (wasIgnoredBefore(gatewayId)) return

        val bottomSheetDialog = BottomSheetDialog(context)
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_migration)

        val tvIgnore = bottomSheetDialog.findViewById<TextView>(R.id.text_ignore)
        val tvMore = bottomSheetDialog.findViewById<TextView>(R.id.text_more)
        val tvGo = bottomSheetDialog.findViewById<TextView>(R.id.text_go)

        // The "more" link is hidden when the home app is absent; the show listener repeats this on
        // the sheet's own view.
        if (!isHomeAppInstalled(context) && tvMore != null) {
            tvMore.gone()
        }

        // Neither back press nor an outside touch closes the sheet, so it closes only through the
        // ignore button's dismiss.
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.setCanceledOnTouchOutside(false)

        bottomSheetDialog.setOnShowListener {
            // The Material container is looked up in the show listener, once the dialog's content
            // is attached, so its behavior can be configured.
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)

            // Not hideable, collapsed state skipped and peek set to the full screen height, so the
            // sheet stays fully expanded and cannot be dragged away.
            behavior.isHideable = false
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.peekHeight = context.resources.displayMetrics.heightPixels

            val tvMoreInner = bottomSheet.findViewById<TextView>(R.id.text_more)
            if (!isHomeAppInstalled(context) && tvMoreInner != null) {
                tvMoreInner.gone()
            }
        }

        // Listeners are attached after show, on views resolved before it from the same content.
        bottomSheetDialog.show()

        // Listeners
        tvIgnore?.setOnClickListener {
            // Re-reads the current gateway at click time, so the flag is stored for whichever
            // gateway is current then.
            GatewayManager.getInstance().currentGateWay?.gateWayId?.let { ignoreAlways(it) }
            bottomSheetDialog.dismiss()
        }

        // Neither this nor the go button dismisses the sheet; the user returns to it after leaving
        // the app.
        tvMore?.setOnClickListener {
            openLandingPageWeb(context)
        }

        tvGo?.setOnClickListener {
            openHomeAppOrLandingPage(context)
        }
    }

    // ---------------- Helpers ----------------
    fun ignoreAlways(gatewayId: String) {
        // Stored through saveCrypte under a key that embeds the gateway id, so each gateway is
        // ignored separately.
        LocalPreferenceManager.getInstance()
            .saveCrypte("ignore_migration_v3_$gatewayId", "true")
    }

    fun wasIgnoredBefore(gatewayId: String): Boolean {
        val value = LocalPreferenceManager.getInstance()
            .getCrypte("ignore_migration_v3_$gatewayId")
        // Only the exact string "true" counts as ignored.
        return value == "true"
    }

    @JvmOverloads
    fun showAppBlockedDialog(
        activity: Activity,
        onDismiss: () -> Unit = {}
    ) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.alert_migration_complete_title)
            .setMessage(R.string.alert_migration_complete_message)
            .setCancelable(false)
            .setPositiveButton(R.string.alert_migration_complete_open_tahoma) { dialog, _ ->
                dialog.dismiss()
                activity.openHomeAppOrPlayStore()
            }
            .setNegativeButton(R.string.tahoma_common_js_cancel) { dialog, _ ->
                dialog.dismiss()
                onDismiss() // action à exécuter après la fermeture de la boîte de dialogue
            }
            .create()
            .show()
    }

    /**
     * Same buttons and flow as showAppBlockedDialog, with different title and message.
     */
    @JvmOverloads
    fun showAppNotAvailableDialog(
        activity: Activity,
        onDismiss: () -> Unit = {}
    ) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.error_application_not_available_title)
            .setMessage(R.string.error_application_not_available_desc)
            .setCancelable(false)
            .setPositiveButton(R.string.alert_migration_complete_open_tahoma) { dialog, _ ->
                dialog.dismiss()
                activity.openHomeAppOrPlayStore()
            }
            .setNegativeButton(R.string.tahoma_common_js_cancel) { dialog, _ ->
                dialog.dismiss()
                onDismiss()
            }
            .create()
            .show()
    }

    class Tahoma3Migration(
        val allowedBoxType: List<AllowedBoxType>
    ) {
        companion object {
            /**
             * Empty list, so supportsMigration finds no allowed type with this value.
             */
            val DEFAULT = Tahoma3Migration(allowedBoxType = emptyList())
        }

        @Throws(
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        /**
         * Builds each array item through AllowedBoxType's JSONObject constructor found by
         * reflection; items whose lookup throws NoSuchMethodException are dropped, and a missing
         * array gives an empty list.
         */
        constructor(jsonObject: JSONObject) : this(
            allowedBoxType = jsonObject.optJSONArray("allowed_box_types")?.let { array ->
                (0 until array.length()).mapNotNull { i ->
                    try {
                        AllowedBoxType::class.java.getConstructor(JSONObject::class.java)
                            .newInstance(array.optJSONObject(i))
                    } catch (e: NoSuchMethodException) {
                        null
                    }
                }
            } ?: emptyList()
        )
    }

    class AllowedBoxType(
        val type: Int,
        val restrictedSubtypes: List<Int>,
        val allowedPartners: List<String>
    ) {
        /**
         * A missing "type" becomes 0 through optInt.
         */
        constructor(jsonObject: JSONObject) : this(
            type = jsonObject.optInt("type"),
            restrictedSubtypes = jsonObject.optJSONArray("restricted_box_sub_types").asIntList(),
            allowedPartners = jsonObject.optJSONArray("allowed_partners").asStringList()
        )
    }

    interface IMigrationRemoteConfig {

        /**
         * The default interval is one day in seconds.
         */
        fun initRemoteConfig(minimumFetchIntervalInSeconds: Long = FIREBASE_REMOTE_CONFIG_REFRESH_IN_SECONDS)

        fun getRemoteConfigMigration(remoteConfigKey: String): Tahoma3Migration?
    }
}

/**
 * Reads the key as written, then its lowercase form when the first value is missing or empty; e.g.
 * "migrationStatus" also tries "migrationstatus".
 */
internal fun String.getValue(jsonObject: JSONObject): String {
    val value = jsonObject.optString(this, "")
    return value.ifEmpty {
        jsonObject.optString(this.lowercase(), "")
    }
}

/**
 * Never throws on malformed JSON; returns an empty object instead.
 */
internal fun String.toSafeJson(): JSONObject = try {
    JSONObject(this)
} catch (e: JSONException) {
    JSONObject()
}
