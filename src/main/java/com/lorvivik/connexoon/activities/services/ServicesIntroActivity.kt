package com.lorvivik.connexoon.activities.services

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.activities.ConnexoonActivity
import com.lorvivik.connexoon.fragments.services.ServicesIntroFragment

/**
 * The introduction of the chosen service and the pages it leads to; back returns to the previous page.
 */
class ServicesIntroActivity : ConnexoonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_services_intro)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.services_container, ServicesIntroFragment()).commit()
        }
    }

    fun goToFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.services_container, fragment).addToBackStack(null).commit()
    }
}
