package com.lorvivik.connexoon.activities.services

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.activities.ConnexoonActivity
import com.lorvivik.connexoon.adapters.PartnerServicesAdapter
import com.lorvivik.connexoon.manager.startup.StartUpGooglePin
import com.lorvivik.connexoon.utils.IntentUtils
import java.util.Locale

/**
 * The voice assistants and partner services that steer the box; picking one opens its introduction.
 */
class ServicesActivity : ConnexoonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_services)
        StartUpGooglePin.getInstance().refreshBlockStatus()
        val adapter = PartnerServicesAdapter()
        findViewById<ListView>(R.id.list_services).apply {
            this.adapter = adapter
            setOnItemClickListener { _, _, position, _ ->
                serviceType = adapter.getItem(position)
                startActivity(Intent(this@ServicesActivity, ServicesIntroActivity::class.java))
            }
        }
    }

    enum class Services(private val packageName: String) {
        AMAZON_ALEXA("com.amazon.dee.app"),
        GOOGLE_ASSISTANT("com.google.android.apps.googleassistant"),
        IFTTT("com.ifttt.ifttt");

        /**
         * Opens the service's app, or its page on the store when it is not installed.
         */
        fun openOrGoToStore(activity: Activity) {
            val launch = activity.packageManager.getLaunchIntentForPackage(packageName)
            activity.startActivity(launch ?: IntentUtils.getPlayStoreIntent(packageName, Locale.getDefault().language))
        }
    }

    companion object {
        /** The service whose screens are shown. */
        @JvmStatic
        var serviceType: Services = Services.GOOGLE_ASSISTANT
    }
}
