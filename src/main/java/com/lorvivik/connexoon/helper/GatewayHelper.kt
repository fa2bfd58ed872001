package com.lorvivik.connexoon.helper

import androidx.annotation.DrawableRes

object GatewayHelper {

    /**
     * The brand logo that the ACCESS login screen shows above the form; 0 when the box carries no
     * special brand (the only case this app knows).
     */
    @JvmStatic
    @DrawableRes
    fun getSpecialBrandForLogin(): Int = 0
}
