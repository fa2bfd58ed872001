/*
 * Checks for installed packages and builds intents that open the Play Store or a browser from any
 * context.
 */
package com.lorvivik.connexoon.utils

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object IntentUtils {

    @JvmStatic
    fun isAppInstalled(packageName: String, packageManager: PackageManager): Boolean = try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * The market scheme opens the store's listing, and hl sets the language of its page.
     */
    @JvmStatic
    fun getPlayStoreIntent(packageName: String, language: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName&hl=$language"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    @JvmStatic
    fun openLinkInExternalBrowser(url: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
