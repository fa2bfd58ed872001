/*
 * Terrace version of the commercial screen: its only change is sending the login step to this
 * package's LoginActivity.
 */
package com.lorvivik.connexoon_terrace.activities

import com.lorvivik.connexoon.activities.ConnexoonCommercialActivity
import com.lorvivik.connexoon.extension.startActivityFromClass

class CommercialActivity : ConnexoonCommercialActivity() {
    override fun openLoginActivity() {
        startActivityFromClass(LoginActivity::class)
    }
}
