/*
 * Builds in code a vertical column of a seek bar and two check boxes for a sliding window and
 * fills them from an action or from the window's current state. The caller reads the user's choice
 * back through position, isDiscrete and isSecuredVentilation.
 */
package com.lorvivik.connexoon.alldevices.views

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.SeekBar
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.overkiz.PositionableAndLockableSlidingWindow
import com.drarefen.epos.models.Action
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.device.interfaces.DeviceView
import com.lorvivik.drarefen.enums.SteerType

/**
 * The control of a sliding window: its closure (0 open to 100 closed), low speed, and the secured-ventilation
 * position.
 */
class PositionableSlidingWindowView(context: Context) : LinearLayout(context), DeviceView {

    /**
     * Each view gets an id, which Android needs to save and restore the view's state when the
     * screen is recreated.
     */
    private val seekBar = SeekBar(context).apply { id = R.id.seek_sliding_window_position; max = 100 }
    private val discrete = CheckBox(context).apply { id = R.id.check_sliding_window_discrete; setText(R.string.sliding_window_low_speed) }
    private val ventilation = CheckBox(context).apply { id = R.id.check_sliding_window_ventilation; setText(R.string.sliding_window_secured_ventilation) }

    /**
     * These read the widgets at the time of the call, so they give what the user has set and not
     * what was first shown.
     */
    val position: Int get() = seekBar.progress
    val isDiscrete: Boolean get() = discrete.isChecked
    val isSecuredVentilation: Boolean get() = ventilation.isChecked

    init {
        orientation = VERTICAL
        addView(seekBar)
        addView(discrete)
        addView(ventilation)
    }

    /**
     * Shows what the action gives, or the window's current state when there is no action.
     */
    fun initializeWithAction(device: PositionableAndLockableSlidingWindow, action: Action?, steerType: SteerType): View {
        // The action's closure wins; without an action the current position is used, and a
        // negative value, such as -1, is shown as 0.
        seekBar.progress = (action?.let { device.getClosurePositionFromAction(it) } ?: device.currentClosurePosition).coerceAtLeast(0)
        // Without an action low speed starts unchecked, because no current state is read for it.
        discrete.isChecked = action?.let { device.isDiscreteFromAction(it) } ?: false
        // Without an action the box is checked only when the window's current open/closed state is
        // SECURED_VENTILATION.
        ventilation.isChecked = action?.let { device.isSecuredVentilationFromAction(it) }
            ?: (device.currentOpenClosedSecuredVentilationState == EPOSDevicesStates.OpenClosedVentilationState.SECURED_VENTILATION)
        // Returns this view so the caller can place it directly as the control view.
        return this
    }
}
