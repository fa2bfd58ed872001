package com.drarefen.epos.provider.userPreference

import com.drarefen.epos.requests.EPRequestBuilder

/**
 * The user preference requests; each returns the request id.
 */
object EPUserPreferenceRequest {

    val userPreferences: Int
        get() = EPRequestBuilder.create().setUrl("enduser", "preferences").send()
}
