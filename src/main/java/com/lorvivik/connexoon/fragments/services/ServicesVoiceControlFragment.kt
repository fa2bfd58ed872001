/*
 * Help page listing the voice sentences for the selected assistant.
 */
package com.lorvivik.connexoon.fragments.services

import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.activities.services.ServicesActivity

/**
 * The sentences that steer the box by voice.
 */
class ServicesVoiceControlFragment : ServicesTextFragment() {
    override val titleRes = R.string.service_voice_title
    /**
     * This is recomputed on each read: Alexa's examples for AMAZON_ALEXA and Google's for any
     * other serviceType.
     */
    override val textRes
        get() = if (ServicesActivity.serviceType == ServicesActivity.Services.AMAZON_ALEXA) R.string.service_voice_examples_alexa
        else R.string.service_voice_examples_google
}
