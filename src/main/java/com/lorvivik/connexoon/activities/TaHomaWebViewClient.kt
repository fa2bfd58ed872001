/*
 * Shows, inside the app, the page whose URL arrives in the intent's "url" extra; newIntent builds
 * that intent.
 */
package com.lorvivik.connexoon.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows a web page inside the app.
 */
class TaHomaWebViewClient : ConnexoonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // With a WebViewClient set, links followed from the page load in this view instead of
        // being handed to a browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
    }

    companion object {
        private const val EXTRA_URL = "url"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
         */
        @JvmStatic
        fun newIntent(context: Context, url: String): Intent =
            Intent(context, TaHomaWebViewClient::class.java).putExtra(EXTRA_URL, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
