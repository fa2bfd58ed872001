package com.lorvivik.connexoon.activities

import android.os.Bundle
import android.view.View
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.manager.LocalPreferenceManager
import com.lorvivik.connexoon.utils.ActivityUtils

/**
 * The presentation of the app, shown on the first start; its button opens the login screen.
 */
abstract class ConnexoonCommercialActivity : ConnexoonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.setDefaultOrientation(this)
        setContentView(R.layout.activity_commercial)
        LocalPreferenceManager.getInstance().setCommercialShown()
        findViewById<View>(R.id.button_commercial_login)!!.setOnClickListener {
            openLoginActivity()
            finish()
        }
    }

    abstract fun openLoginActivity()
}
