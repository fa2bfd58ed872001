/*
 * Help page on what the assistant can do, under a shared title.
 */
package com.lorvivik.connexoon.fragments.services

import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.activities.services.ServicesActivity

/**
 * What the voice assistant can do with the box.
 */
class ServicesKnowMoreFragment : ServicesTextFragment() {
    override val titleRes = R.string.service_intro_read_more
    /**
     * This is read on each access, so the text follows ServicesActivity.serviceType: Alexa's for
     * AMAZON_ALEXA and Google's for any other value.
     */
    override val textRes
        get() = if (ServicesActivity.serviceType == ServicesActivity.Services.AMAZON_ALEXA) R.string.service_know_more_alexa
        else R.string.service_know_more_google
}
