/*
 * Shows the Google Smart Home PIN field with a title and one button, all set by the state last
 * passed to refreshView. Typed PINs and clicks are not acted on here: they go to the listener with
 * that state, so the owner decides what saving, showing or unlocking does.
 */
package com.lorvivik.connexoon.fragments.services

import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.drarefen.epos.manager.EPSecretsManager
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.extension.setupSecret

/**
 * The Google Smart Home PIN: typed and confirmed with the keyboard's done key, shown on demand, or
 * unlocked once the assistant has blocked it.
 */
class GooglePinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    enum class PinViewType { INITIALIZED, NOT_INITIALIZED, BLOCKED }

    interface GooglePinViewListener {
        fun onPinChanged(type: PinViewType, pin: String?)
        fun onButtonClicked(type: PinViewType)
        fun onInfoClicked()
    }

    var listener: GooglePinViewListener? = null
    /**
     * Stays NOT_INITIALIZED until refreshView is first called, and each callback reports it as it
     * stands at that moment.
     */
    private var type = PinViewType.NOT_INITIALIZED
    private val title: TextView
    private val pin: EditText
    private val button: Button

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_google_pin, this, true)
        title = findViewById(R.id.pin_title)
        pin = findViewById(R.id.pin_edit)
        button = findViewById(R.id.pin_button)
        // Only the done key sends the typed text; returning false for other actions leaves them to
        // the field's default handling.
        pin.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) listener?.onPinChanged(type, pin.text?.toString())
            actionId == EditorInfo.IME_ACTION_DONE
        }
        button.setOnClickListener { listener?.onButtonClicked(type) }
        findViewById<TextView>(R.id.pin_info).setOnClickListener { listener?.onInfoClicked() }
    }

    fun refreshView(type: PinViewType) {
        this.type = type
        visibility = VISIBLE
        title.setText(when (type) {
            PinViewType.INITIALIZED -> R.string.service_google_pin_change
            PinViewType.NOT_INITIALIZED -> R.string.service_google_pin_set
            PinViewType.BLOCKED -> R.string.service_google_pin_blocked
        })
        // Only an INITIALIZED PIN is prefilled, with the value of the first setup secret; other
        // states start empty.
        pin.setText(if (type == PinViewType.INITIALIZED) EPSecretsManager.getInstance().setupSecret.firstOrNull()?.secretValue else "")
        // A blocked PIN cannot be typed, and the button then offers unlocking instead of showing.
        pin.isEnabled = type != PinViewType.BLOCKED
        button.setText(if (type == PinViewType.BLOCKED) R.string.service_google_pin_unlock else R.string.service_google_pin_show)
    }

    fun showPassword(show: Boolean) {
        // A null transformation shows the digits in clear; refreshView does not reset this choice.
        pin.transformationMethod = if (show) null else PasswordTransformationMethod.getInstance()
    }
}
