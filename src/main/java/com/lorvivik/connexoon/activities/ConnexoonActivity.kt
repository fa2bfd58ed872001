package com.lorvivik.connexoon.activities

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Base of the app's screens.
 */
open class ConnexoonActivity : AbstractActivity() {

    fun setOnclick(listener: View.OnClickListener, vararg views: View?) {
        views.forEach { it?.setOnClickListener(listener) }
    }

    fun getSnackBar(view: View, message: String): Snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
}
