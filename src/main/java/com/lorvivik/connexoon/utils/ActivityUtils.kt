/*
 * Chooses an activity's allowed orientation from the screen's size class.
 */
package com.lorvivik.connexoon.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration

object ActivityUtils {

    /**
     * Phones stay in portrait; large screens (tablets) may turn.
     */
    @JvmStatic
    fun setDefaultOrientation(activity: Activity) {
        // The masked size buckets rise from small to extra large, so the test below admits both
        // large and extra large screens.
        val screen = activity.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        activity.requestedOrientation = if (screen >= Configuration.SCREENLAYOUT_SIZE_LARGE)
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        else
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
