/*
 * setProgress turns a progress value into the button's text and background tint. The other setters
 * only store values that setProgress reads on its next call, except setIdleColorState, which
 * reapplies the idle look at once when the button is idle. Text set through setProgress replaces
 * the label, so the label from construction is kept aside to come back to.
 */
package com.lorvivik.connexoon.ui.external.circularprogressbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.lorvivik.connexoon.R;

/**
 * A button that shows the state of the work it started: idle (0), in progress (1 to 99; 50 in the
 * indeterminate mode), done (100) or failed (-1).
 */
public class CircularProgressButton extends AppCompatButton {

    public static final int IDLE = 0;
    public static final int COMPLETE = 100;
    public static final int ERROR = -1;

    private int progress = IDLE;
    private boolean indeterminateProgressMode;
    private int strokeColor = Color.GRAY;
    private ColorStateList idleColorState;
    private CharSequence idleText;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Holds the label given at construction, so that a return to IDLE restores it after the
        // error, complete or percent texts have replaced it.
        idleText = getText();
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        // Takes effect only at the next setProgress call.
        this.indeterminateProgressMode = indeterminateProgressMode;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setIdleColorState(ColorStateList colorState) {
        idleColorState = colorState;
        if (progress == IDLE) {
            setProgress(IDLE);
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // ERROR is tested before the COMPLETE bound, so every value from 100 up shows the complete
        // text. For example, 42 shows "42 %" with the stroke colour, or the progress string in the
        // indeterminate mode.
        if (progress == IDLE) {
            setText(idleText);
            // Without an idle colour state, the tint of the last state stays on the button.
            if (idleColorState != null) {
                setBackgroundTintList(idleColorState);
            }
        } else if (progress == ERROR) {
            setText(R.string.circular_button_error);
            setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_state_error, null)));
        } else if (progress >= COMPLETE) {
            setText(R.string.circular_button_complete);
            setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_state_complete, null)));
        } else {
            setText(indeterminateProgressMode ? getResources().getString(R.string.circular_button_progress)
                    : progress + " %");
            setBackgroundTintList(ColorStateList.valueOf(strokeColor));
        }
    }
}
