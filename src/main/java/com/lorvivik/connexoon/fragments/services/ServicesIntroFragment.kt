/*
 * Fills the service introduction screen for the service held in the static
 * ServicesActivity.serviceType, choosing each logo, text and tip from resources, and sends taps to
 * other screens through goToFragment on the host ServicesIntroActivity. For Google Assistant, a
 * GooglePinView is wired to EPSecretsManager and EPSetupManager to create, update or unlock the
 * setup PIN secret. Each of those requests rebuilds the tips section by calling setIllustratorTips
 * again. The three lateinit fields are assigned in onViewCreated before setIllustratorTips runs,
 * because the secret callbacks read them later.
 */
package com.lorvivik.connexoon.fragments.services

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.drarefen.epos.manager.EPSecretsManager
import com.drarefen.epos.manager.EPSetupManager
import com.drarefen.epos.manager.SessionManager
import com.drarefen.epos.models.Secret
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.activities.services.ServicesActivity
import com.lorvivik.connexoon.activities.services.ServicesIntroActivity
import com.lorvivik.connexoon.extension.currentPinType
import com.lorvivik.connexoon.extension.setupSecret
import com.lorvivik.connexoon.fragments.ConnexoonFragment
import com.lorvivik.connexoon.manager.startup.StartUpGooglePin

/**
 * Fragment to present the introduction of services
 */
class ServicesIntroFragment : ConnexoonFragment() {

    /**
     * Assigned in onViewCreated and reused by the secret callbacks in setIllustratorTips to
     * rebuild the tips. Reading them before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mGoogleLayout: LinearLayout
    lateinit var mGooglePinView: GooglePinView
    lateinit var mGoogleText: TextView

    /**
     * Inflates without attaching to the container, since the fragment manager adds the returned
     * view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_service_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // logo
        setMainLogo(view.findViewById(R.id.img_service_logo))

        // illustration
        setIllustratorLogo(view.findViewById(R.id.img_service_illustrator))
        setIllustratorSubTitle(view.findViewById(R.id.txt_service_intro_illustration_subtitle))
        setIllustratorDetail(view.findViewById(R.id.txt_service_intro_illustration_detail))
        // These three fields must be set before setIllustratorTips, whose PIN callbacks pass them
        // back into setIllustratorTips.
        mGoogleLayout = view.findViewById(R.id.layout_service_info)
        mGoogleText = view.findViewById(R.id.txt_service_info)
        mGooglePinView = view.findViewById(R.id.pin_view)
        setIllustratorTips(mGoogleLayout, mGoogleText, mGooglePinView)

        // description
        val descriptionStep1 = view.findViewById<TextView>(R.id.txt_service_intro_go_1)
        val arrowStep1 = view.findViewById<ImageView>(R.id.iv_service_intro_go_1)
        setStep1(descriptionStep1, arrowStep1)
        val descriptionStep2 = view.findViewById<TextView>(R.id.txt_service_intro_go_2)
        val arrowStep2 = view.findViewById<ImageView>(R.id.iv_service_intro_go_2)
        setStep2(descriptionStep2, arrowStep2)
    }

    private fun setMainLogo(imageView: ImageView) {
        // Unknown service types fall back to the Lorvivik logo; the text setters below fall back to
        // the empty string.
        val drawableId = when (ServicesActivity.serviceType) {
            ServicesActivity.Services.AMAZON_ALEXA -> R.drawable.logo_with_name_amazon_alexa
            ServicesActivity.Services.GOOGLE_ASSISTANT -> R.drawable.logo_with_name_google_assistant
            ServicesActivity.Services.IFTTT -> R.drawable.logo_with_name_ifttt
            else -> R.drawable.logo_lorvivik_big
        }
        imageView.setImageResource(drawableId)
    }

    private fun setIllustratorLogo(imageView: ImageView) {
        val drawableId = when (ServicesActivity.serviceType) {
            ServicesActivity.Services.AMAZON_ALEXA -> R.drawable.img_service_illustrate_amazon_alexa
            ServicesActivity.Services.GOOGLE_ASSISTANT -> R.drawable.img_service_illustrate_google_assistant
            ServicesActivity.Services.IFTTT -> R.drawable.img_service_illustrate_ifttt
            else -> R.drawable.logo_lorvivik_big
        }
        imageView.setImageResource(drawableId)
    }

    private fun setIllustratorSubTitle(textView: TextView) {
        // Each text setter takes a resource id, so the string is resolved by the TextView at set
        // time.
        val stringId = when (ServicesActivity.serviceType) {
            ServicesActivity.Services.AMAZON_ALEXA -> R.string.tahoma_alexa_tuto_ask_alexa
            ServicesActivity.Services.GOOGLE_ASSISTANT -> R.string.service_google_voice_phrase
            ServicesActivity.Services.IFTTT -> R.string.service_ifttt_voice_phrase
            else -> R.string.empty
        }
        textView.setText(stringId)
    }

    private fun setIllustratorDetail(textView: TextView) {
        val stringId = when (ServicesActivity.serviceType) {
            ServicesActivity.Services.AMAZON_ALEXA -> R.string.service_intro_detail_alexa
            ServicesActivity.Services.GOOGLE_ASSISTANT -> R.string.service_intro_detail_google_connexoon
            ServicesActivity.Services.IFTTT -> R.string.service_intro_detail_ifttt
            else -> R.string.empty
        }

        textView.setText(stringId)

        // Every type except IFTTT gets the link, including unknown types whose detail text is
        // empty.
        if (ServicesActivity.serviceType != ServicesActivity.Services.IFTTT) {
            // create the spannable string with "read more" part
            val stringRead = String.format("%s  %s", textView.text,
                    Connexoon.CONTEXT.resources.getString(R.string.service_intro_read_more))
            val start = textView.text.toString().length + 2
            val readMore = SpannableString(stringRead)
            readMore.setSpan(UnderlineSpan(), start, stringRead.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            readMore.setSpan(StyleSpan(Typeface.BOLD), start, stringRead.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Assumes the host activity is ServicesIntroActivity; the cast throws
            // ClassCastException otherwise.
            readMore.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    (activity as ServicesIntroActivity).goToFragment(ServicesKnowMoreFragment())
                }
            }, textView.text.toString().length + 2, stringRead.length, 0)

            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.text = readMore
        }
    }

    /**
     * Can run many times on the same views: once from onViewCreated and again after each PIN
     * request or unlock. Every Google run installs a new listener that replaces the old one.
     */
    fun setIllustratorTips(layout: ViewGroup, textView: TextView,
                           pinView: GooglePinView) {
        val resources = Connexoon.CONTEXT.resources
        // Google Assistant maps to the empty string here, and its tips layout is hidden below
        // anyway.
        val stringId = when (ServicesActivity.serviceType) {
            ServicesActivity.Services.AMAZON_ALEXA -> R.string.service_intro_tips_alexa
            ServicesActivity.Services.IFTTT -> R.string.service_intro_tips_ifttt
            else -> R.string.empty
        }
        val tipsString = resources.getString(stringId)

        // Expects one pair of markers around the colored part. Example: "Say ${color}Alexa${color}
        // now" gives colorStart 4, lastIndexOf 17 and colorEnd 9, so after removal the span covers
        // "Alexa" in "Say Alexa now". A single marker would make colorEnd smaller than colorStart,
        // and setSpan would throw.
        if (tipsString.contains("\${color}")) {
            val colorStart = tipsString.indexOf("\${color}")
            // end of the colored part once the first marker is removed
            val colorEnd = tipsString.lastIndexOf("\${color}") - "\${color}".length
            // replace removes every marker, not only the pair used for the offsets.
            val textColored = SpannableString(tipsString.replace("\${color}", ""))
            textColored.setSpan(ForegroundColorSpan(
                    ContextCompat.getColor(Connexoon.CONTEXT, R.color.wifi_blue)), colorStart,
                    colorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textColored.setSpan(StyleSpan(Typeface.BOLD), colorStart,
                    colorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = textColored
        } else {
            textView.text = tipsString
        }

        if (ServicesActivity.serviceType == ServicesActivity.Services.GOOGLE_ASSISTANT) {
            pinView.showPassword(false)
            // For Google the tips layout is hidden and only the PIN view can stay visible.
            layout.visibility = View.GONE
            // If Google is inactive or no supported devices exist, the method returns before any
            // listener is set, so the hidden view gets no callbacks from this run.
            if (!StartUpGooglePin.getInstance().isGoogleActivate
                    || !StartUpGooglePin.hasGooglePinSupportedDevices()) {
                pinView.visibility = View.GONE
                return
            }

            // A locked secret shows BLOCKED whatever the current PIN type is; otherwise the type
            // comes from the currentPinType extension.
            if (StartUpGooglePin.getInstance().isSecretLocked) {
                pinView.refreshView(GooglePinView.PinViewType.BLOCKED)
            } else {
                pinView.refreshView(EPSecretsManager.getInstance().currentPinType)
            }

            pinView.listener = object : GooglePinView.GooglePinViewListener {
                override fun onPinChanged(type: GooglePinView.PinViewType,
                                          pin: String?) {
                    // Null PINs and PINs of three characters or fewer are ignored. For example,
                    // "123" sends nothing, while "1234" sends a create or update request for the
                    // current type.
                    pin?.let {
                        if (pin.length > 3) {
                            when (type) {
                                GooglePinView.PinViewType.INITIALIZED -> {
                                    // INITIALIZED implies a setup secret exists; first() throws
                                    // NoSuchElementException on an empty list.
                                    val secret = EPSecretsManager.getInstance().setupSecret.first()
                                    secret.secretValue = pin
                                    // The view is rebuilt whether the update succeeds or fails.
                                    // The dialog is shown only while the fragment still has a
                                    // context.
                                    EPSecretsManager.getInstance().startUpdateSecret(secret) { success, _ ->
                                        if (!success) {
                                            context?.let {
                                                AlertDialog.Builder(it)
                                                        .setTitle(R.string.error)
                                                        .setMessage(R.string.tahoma_view_execution_execution_js_states_5)
                                                        .setNegativeButton(R.string.cancelbutton, null)
                                                        .setCancelable(false)
                                                        .create()
                                                        .show()
                                            }
                                        }
                                        // refresh the view
                                        setIllustratorTips(mGoogleLayout, mGoogleText, mGooglePinView)
                                    }
                                }
                                GooglePinView.PinViewType.NOT_INITIALIZED -> {
                                    // Falls back to "User" when the session has no user id.
                                    // "Google.smarthome" here matches the name later passed to
                                    // startUnlockSecurityAction.
                                    val userName = SessionManager.getInstance().userId ?: "User"
                                    val secret = Secret("SetupLabel", userName, "Google.smarthome",
                                            Secret.SecretTargetType.SETUP, "", "PIN_CODE", pin)
                                    // The outcome is ignored and the view is always rebuilt, so a
                                    // failed create leaves the state shown as it was.
                                    EPSecretsManager.getInstance().startCreateSecret(secret) { _, _ ->
                                        // refresh the view
                                        setIllustratorTips(mGoogleLayout, mGoogleText, mGooglePinView)
                                    }

                                }
                                GooglePinView.PinViewType.BLOCKED -> {
                                    // nothing to do while blocked
                                }
                            }
                        }
                    }
                }

                override fun onButtonClicked(type: GooglePinView.PinViewType) {
                    when (type) {
                        GooglePinView.PinViewType.INITIALIZED, GooglePinView.PinViewType.NOT_INITIALIZED -> {
                            pinView.showPassword(true)
                        }
                        GooglePinView.PinViewType.BLOCKED -> {
                            // After the unlock call completes, the block status is refreshed and
                            // the tips are rebuilt one second later with the original parameters.
                            EPSetupManager.getInstance().startUnlockSecurityAction("Google.smarthome"
                            ) {
                                // refresh the view
                                StartUpGooglePin.getInstance().refreshBlockStatus()
                                // The no-argument Handler binds to the Looper of the thread
                                // running this callback, and the rebuild is posted to that thread.
                                Handler().postDelayed({
                                    setIllustratorTips(layout, textView, pinView)
                                }, 1000)
                            }
                        }
                    }
                }

                // Resets the PIN view with showPassword(false) before leaving for the sign-in
                // explanation screen.
                override fun onInfoClicked() {
                    pinView.showPassword(false)
                    (activity as ServicesIntroActivity).goToFragment(ServicesGoogleSignFragment())
                }
            }
        } else {
            // For every non-Google type the PIN view is hidden while the tips layout stays
            // visible.
            pinView.visibility = View.GONE
        }
    }

    private fun setStep1(descStep1: TextView, arrowStep1: ImageView) {
        val stringId = when (ServicesActivity.serviceType) {
            ServicesActivity.Services.AMAZON_ALEXA -> R.string.service_intro_step_1_alexa
            ServicesActivity.Services.GOOGLE_ASSISTANT -> R.string.service_intro_step_1_google_connexoon
            ServicesActivity.Services.IFTTT -> R.string.service_intro_step_1_ifttt
            else -> R.string.empty
        }
        descStep1.setText(stringId)

        // A single listener is shared, so tapping the text or its arrow opens the same step-one
        // screen.
        val onClickListener = View.OnClickListener {
            (activity as ServicesIntroActivity).goToFragment(ServicesStepOneFragment())
        }

        descStep1.setOnClickListener(onClickListener)
        arrowStep1.setOnClickListener(onClickListener)
    }

    private fun setStep2(descStep2: TextView, arrowStep2: ImageView) {
        // Alexa and Google share the voice-control title.
        val stringId = when (ServicesActivity.serviceType) {
            ServicesActivity.Services.AMAZON_ALEXA -> R.string.service_voice_title
            ServicesActivity.Services.GOOGLE_ASSISTANT -> R.string.service_voice_title
            ServicesActivity.Services.IFTTT -> R.string.service_use_ifttt_title
            else -> R.string.empty
        }
        descStep2.setText(stringId)

        val onClickListener = View.OnClickListener {
            // Any type other than IFTTT, including unknown ones, opens the voice-control screen.
            if (ServicesActivity.serviceType != ServicesActivity.Services.IFTTT) {
                (activity as ServicesIntroActivity).goToFragment(ServicesVoiceControlFragment())
            } else {
                (activity as ServicesIntroActivity).goToFragment(ServicesUseIftttFragment())
            }
        }

        descStep2.setOnClickListener(onClickListener)
        arrowStep2.setOnClickListener(onClickListener)
    }
}
