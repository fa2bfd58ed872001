package com.drarefen.epos.models

/**
 * The application's keys for the cloud API: its application id and its API key.
 */
data class EPOvkApi(val appId: String, val apiKey: String)
