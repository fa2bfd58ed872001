/*
 * Picks the first screen at launch for the Terrace app. It refreshes the weather when alerts are
 * on and initialises ambiance. It then goes straight to HouseActivity, syncing songs first, when
 * the write-storage permission is granted or recorded as denied; otherwise it opens LoginActivity.
 */
package com.lorvivik.connexoon_terrace.activities

import android.Manifest
import android.content.Intent
import com.lorvivik.connexoon.ConnexoonDeviceComparator
import com.lorvivik.connexoon.activities.ConnexoonSplashActivityNew
import com.lorvivik.connexoon.extension.startActivityFromClassAndFinish
import com.lorvivik.connexoon.helper.WeatherHelper
import com.lorvivik.connexoon.manager.LocalPreferenceManager
import com.lorvivik.connexoon.manager.PermissionManager
import com.lorvivik.connexoon_terrace.ConnexoonT
import com.lorvivik.connexoon_terrace.Initialiser
import com.lorvivik.connexoon_terrace.manager.TerraceAmbianceManager

class SplashActivity : ConnexoonSplashActivityNew() {

    override fun startActivity() {
        // The alert setting is initialised before the flag is read on the next line.
        LocalPreferenceManager.getInstance().initWeatherAlert()
        if (LocalPreferenceManager.getInstance().isWeatherAlertActivated()) {
            WeatherHelper.getInstance().getCurrentWeather()
        }

        // Init Ambiance Manager
        TerraceAmbianceManager.getInstance().initialize()

        if (this.isAlreadyHandled(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ConnexoonT.syncSongs()
            startActivity(Intent(this, HouseActivity::class.java))
            finish()
        } else {
            startLoginActivity()
        }
    }

    /**
     * True when the permission is granted or, failing that, when PermissionManager records it as
     * denied; only a permission neither granted nor denied gives false.
     */
    fun isAlreadyHandled(permission: String) = if (PermissionManager.getInstance().isPermissionPresent(this, permission)) true else PermissionManager.getInstance().isDenied(permission)

    override fun startLoginActivity() {
        startActivityFromClassAndFinish(LoginActivity::class)
    }

    override fun startCommercialActivity() {
        startActivityFromClassAndFinish(CommercialActivity::class)
    }

    override fun proceedWithLoginn(): Boolean {
        // Same Epos start as in LoginActivity, done ahead of the inherited login step.
        Initialiser.initEpos(applicationContext, deviceComparator = ConnexoonDeviceComparator())
        return super.proceedWithLoginn()
    }

}
