/*
 * Customises the shared login screen for the Terrace app. It sets the logo and a green login
 * button, and starts Epos with ConnexoonDeviceComparator before the inherited login runs. After
 * login it prepares ambiance, songs and camera images, then opens HouseActivity.
 */
package com.lorvivik.connexoon_terrace.activities

import android.Manifest
import android.content.Intent
import android.os.Bundle
import com.lorvivik.connexoon.ConnexoonDeviceComparator
import com.lorvivik.connexoon.activities.ConnexoonLoginActivity
import com.lorvivik.connexoon.config.ConfigManager
import com.lorvivik.connexoon.extension.startActivityFromClassAndFinish
import com.lorvivik.connexoon_terrace.ConnexoonT
import com.lorvivik.connexoon_terrace.Initialiser
import com.lorvivik.connexoon_terrace.R
import com.lorvivik.connexoon_terrace.camera.CameraImageManager
import com.lorvivik.connexoon_terrace.manager.TerraceAmbianceManager

class LoginActivity : ConnexoonLoginActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setLogo(R.drawable.icon_terrace_connection_header)
        setLoginButtonColor(ButtonColor.GREEN)
    }


    override fun startActivity() {
        /***
         * Init Ambiance for Terrace
         * */
        if (ConfigManager.getInstance().getUserName() != null) {
            TerraceAmbianceManager.getInstance().initialize()
        } else {
            TerraceAmbianceManager.getInstance().clear()
        }
        // isAlreadyHandled is inherited. Song sync and camera initialisation each run only when it
        // reports their permission as handled, and HouseActivity opens either way.
        if (this.isAlreadyHandled(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ConnexoonT.syncSongs()
        }
        if (this.isAlreadyHandled(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            CameraImageManager.getInstance().initialize()
        }
        val intent = Intent(this, HouseActivity::class.java)
        startActivity(intent)
        // Finishing removes the login screen from the back stack, so Back from HouseActivity does
        // not return here.
        finish()
    }

    override fun startCommercial() {
        startActivityFromClassAndFinish(CommercialActivity::class)
    }

    override fun proceedWithLoginn(): Boolean {
        // Epos is started before the inherited login logic, so it is configured when that logic
        // runs.
        Initialiser.initEpos(applicationContext, deviceComparator = ConnexoonDeviceComparator())
        return super.proceedWithLoginn()
    }

    /**
     * Left empty, so no Crashlytics setup happens on login in this app.
     */
    override fun initCrashlyticsWithLogin(login: String, isDemo: Boolean) {}
}
