package com.lorvivik.connexoon.activities

import android.view.View
import com.drarefen.epos.agent.EPOSAgent
import com.google.android.material.snackbar.Snackbar

/**
 * Base of the app's screens; tells the SDK whether one of them is on view.
 */
open class ConnexoonActivity : AbstractActivity() {

    fun setOnclick(listener: View.OnClickListener, vararg views: View?) {
        views.forEach { it?.setOnClickListener(listener) }
    }

    fun getSnackBar(view: View, message: String): Snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)

    override fun onResume() {
        super.onResume()
        EPOSAgent.appIsInForeground()
    }

    override fun onPause() {
        EPOSAgent.appIsInBackground()
        super.onPause()
    }
}
