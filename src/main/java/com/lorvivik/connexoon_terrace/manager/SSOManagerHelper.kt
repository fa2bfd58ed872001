/*
 * Acts as the SSO login manager's key delegate, giving it one EPOvkApi for each of three server
 * environments.
 */
package com.lorvivik.connexoon_terrace.manager

import com.drarefen.epos.models.EPOvkApi
import com.lorvivik.connexoon.sso.SSOLoginManager

object SSOManagerHelper : SSOLoginManager.SSOApiKeyDelegate {
    /**
     * Each getter builds a new EPOvkApi on every read. The three differ only in their second
     * argument.
     */
    override val prodApiKey: EPOvkApi
        get() = EPOvkApi(
            "connexoon-terrace-android",
            "YOUR_PROD_API_KEY"
        )

    override val preprodApiKey: EPOvkApi
        get() = EPOvkApi(
            "connexoon-terrace-android",
            "YOUR_PREPROD_API_KEY"
        )

    override val recetteApiKey: EPOvkApi
        get() = EPOvkApi(
            "connexoon-terrace-android",
            "YOUR_RECETTE_API_KEY"
        )
}
