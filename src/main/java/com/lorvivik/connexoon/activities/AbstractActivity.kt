/*
 * Base activity whose bind delays findViewById until the property is first read, so views resolve
 * only after setContentView.
 */
package com.lorvivik.connexoon.activities

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity

abstract class AbstractActivity() : AppCompatActivity() {

    /**
     * Facilitate a View binding through a delegated property.
     */
    fun <T : View> Activity.bind(@IdRes res: Int): Lazy<T> {
        return lazy {
            findViewById<T>(res)
        }
    }
}
