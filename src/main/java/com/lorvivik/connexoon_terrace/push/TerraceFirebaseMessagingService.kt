/*
 * Gives the base push-message service this app's values: the splash activity to open, the icons,
 * the notification group, the channel and the title.
 */
package com.lorvivik.connexoon_terrace.push

import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.activities.ConnexoonSplashActivityNew
import com.lorvivik.connexoon.push.ConnexoonFirebaseMessagingService
import com.lorvivik.connexoon_terrace.R
import com.lorvivik.connexoon_terrace.activities.SplashActivity

class TerraceFirebaseMessagingService : ConnexoonFirebaseMessagingService() {
    override val splashActivity: Class<out ConnexoonSplashActivityNew>
        get() = SplashActivity::class.java

    override val smallIcon: Int
        get() = R.drawable.ic_launcher_white

    override val bigIcon: Int
        get() = R.drawable.ic_launcher

    /**
     * Unlike the other overrides, groupKey is stored once at construction rather than recomputed
     * on each read.
     */
    override val groupKey = "T3rr4c3Group"

    /**
     * Resolved from the static CONTEXT on each read, so CONTEXT must be set before the base class
     * asks for it.
     */
    override val channelName: String
        get() = Connexoon.CONTEXT.getString(R.string.connexoon_push_channel_protection)

    override val channelId: String
        get() = "connexoon_window_protection_channel"

    override val contentTitle: String
        get() = "ConnexoonTerrace"
}
