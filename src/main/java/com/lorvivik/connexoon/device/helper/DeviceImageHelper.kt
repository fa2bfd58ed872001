/*
 * Turns drawable resources, by id or by name, into bitmaps: a bitmap drawable gives its own
 * bitmap, and any other drawable is drawn onto a new one.
 */
package com.lorvivik.connexoon.device.helper

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import androidx.core.content.ContextCompat
import com.lorvivik.connexoon.Connexoon

/**
 * The pictures of the devices, from the drawables.
 */
object DeviceImageHelper {

    @JvmStatic
    fun getBitmap(resId: Int): Bitmap {
        // Throws when the id names no drawable.
        val drawable = ContextCompat.getDrawable(Connexoon.CONTEXT, resId)!!
        if (drawable is BitmapDrawable) return drawable.bitmap
        // Drawables without an intrinsic size, such as a ColorDrawable, report -1; raising that to
        // 1 keeps createBitmap from failing and gives a 1 by 1 bitmap.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    @JvmStatic
    fun getBitmapForResourceId(resId: Int): Bitmap = getBitmap(resId)

    /**
     * The drawable of that name (e.g. "device_state_positionablegaragedoor_50"), or null when there is none.
     */
    @JvmStatic
    fun getBitmapForResourceName(name: String): Bitmap? {
        val context = Connexoon.CONTEXT
        val resId = context.resources.getIdentifier(name, "drawable", context.packageName)
        // getIdentifier gives 0 when no drawable has that name, so the result is null instead of
        // the exception getBitmap would throw.
        return if (resId == 0) null else getBitmap(resId)
    }
}
