package com.lorvivik.connexoon.fragments.services

import com.lorvivik.connexoon.R

/**
 * What the Google Smart Home PIN protects and how the assistant asks for it.
 */
class ServicesGoogleSignFragment : ServicesTextFragment() {
    override val titleRes = R.string.service_google_sign_title
    override val textRes = R.string.service_google_sign_text
}
