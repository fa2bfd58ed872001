package com.lorvivik.connexoon.fragments.services

import com.lorvivik.connexoon.R

/**
 * How to use the box in IFTTT applets.
 */
class ServicesUseIftttFragment : ServicesTextFragment() {
    override val titleRes = R.string.service_use_ifttt_title
    override val textRes = R.string.service_use_ifttt_text
}
