/*
 * Renders the Protect TitleCellScope in a ComposeView inside a plain AppCompatActivity, and checks
 * that it gets a size and can be drawn into a bitmap.
 */
package com.lorvivik.protect.components.compose.components.cell.title

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import com.lorvivik.connexoon_terrace.AppDriver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The Protect title cell, drawn in a ComposeView.
 */
@RunWith(RobolectricTestRunner::class)
class TitleCellTest {

    @Test
    fun `the title cell is drawn in a ComposeView`() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = ComposeView(activity)
        view.setContent {
            TitleCellScope("Alarm", true, "On", true, true, 0, Color.Gray, null, false, Color.White, {}, true).invoke()
        }
        activity.setContentView(view)
        // The wait is needed because Bitmap.createBitmap throws for a zero width or height.
        assertTrue(AppDriver().waitFor(5) { view.height > 0 })
        // Runs the cell's drawing code without asserting on any pixels.
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
    }
}
