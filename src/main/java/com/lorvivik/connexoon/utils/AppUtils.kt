/*
 * Builds version labels for display from the app's own package info, read through the shared
 * Connexoon.CONTEXT. getVersionName and getVersionCode query the package manager and fall back to
 * an empty string or 0 when the package is not found; the other methods only format those values.
 */
package com.lorvivik.connexoon.utils

import android.content.pm.PackageManager
import android.util.Log
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.R

object AppUtils {
    fun getVersionNameAndBuild(): String {
        // Since getBuild already holds the name and code, the version name appears twice, as in
        // "2.1 (label : 2.1(40))".
        return "${getVersionName()} (${getBuild()})"
    }

    fun getBuildAppRating(): String {
        // Name 2.1 and code 40 give "2.1(40)", with no space before the parenthesis.
        return "${getVersionName()}(${getVersionCode()})"
    }

    fun getBuild(): String {
        return "${Connexoon.CONTEXT.getString(R.string.tahoma_view_dashboard_dashboard_js_source_mobile)} : ${getVersionName()}(${getVersionCode()})"
    }

    fun getVersionName(): String {
        var version = ""
        try {
            val packageInfo = Connexoon.CONTEXT.packageManager.getPackageInfo(Connexoon.CONTEXT.packageName, 0)
            version = packageInfo.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            Log.d("Build", "Name not found")
        }

        return version
    }

    fun getVersionCode() = try {
        Connexoon.CONTEXT.packageManager.getPackageInfo(Connexoon.CONTEXT.packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        Log.d("Build", "Name not found")
        0
    }

}
