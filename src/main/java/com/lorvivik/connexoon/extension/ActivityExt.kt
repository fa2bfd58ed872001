/*
 * Extensions that start an activity from its Kotlin class, and optionally finish the calling
 * activity right after.
 */
package com.lorvivik.connexoon.extension

import android.app.Activity
import android.content.Intent
import kotlin.reflect.KClass

fun Activity.startActivityFromClass(activity: KClass<out Activity>) {
    startActivity(Intent(this, activity.java))
}

fun Activity.startActivityFromClassAndFinish(activity: KClass<out Activity>) {
    startActivityFromClass(activity)
    finish()
}
