/*
 * Extends the AppCompat edit text with one optional listener. The listener hears the back key
 * before the input method handles it, which is how dismissing the keyboard with back reaches the
 * caller.
 */
package com.lorvivik.drarefen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that tells its listener when the keyboard is closed with the back key.
 */
public class FocusEditText extends AppCompatEditText {

    public interface EditTextImeBackListener {
        void onImeBack(FocusEditText ctrl);
    }

    private EditTextImeBackListener mOnImeBack;

    public FocusEditText(Context context) {
        super(context);
    }

    public FocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is reported, so one press calls the listener once. The event still
        // goes on to the superclass, so the keyboard closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnImeBack != null) {
            mOnImeBack.onImeBack(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }
}
