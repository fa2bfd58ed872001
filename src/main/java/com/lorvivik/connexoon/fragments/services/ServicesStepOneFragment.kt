package com.lorvivik.connexoon.fragments.services

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.activities.TaHomaWebViewClient
import com.lorvivik.connexoon.activities.services.ServicesActivity
import com.lorvivik.connexoon.activities.services.ServicesActivity.Services
import com.lorvivik.connexoon.fragments.ConnexoonFragment

/**
 * The class responsible for showing the first step of the services introduction
 */
class ServicesStepOneFragment : ConnexoonFragment() {

    private val step1Alexa =
            arrayOf(R.string.service_intro_step_1_step_1_1_alexa, R.string.service_intro_step_1_step_1_2_alexa,
                    R.string.service_intro_step_1_step_1_3_alexa, R.string.service_intro_step_1_step_1_4_alexa)

    private val step2Alexa =
            arrayOf(R.string.service_intro_step_1_step_2_1_alexa, R.string.service_intro_step_1_step_2_2_alexa,
                    R.string.service_intro_step_1_step_2_3_alexa, R.string.service_intro_step_1_step_2_4_alexa)

    private val step3Alexa = arrayOf(R.string.service_intro_step_1_step_3_1_alexa,
            R.string.service_intro_step_1_step_3_2_alexa)

    private val step1Google = arrayOf(R.string.service_intro_step_1_step_1_1_google_connexoon,
            R.string.service_intro_step_1_step_1_2_google_connexoon, R.string.service_intro_step_1_step_1_3_google_connexoon,
            R.string.service_intro_step_1_step_1_4_google_connexoon, R.string.service_intro_step_1_step_1_5_google_connexoon)

    private val step1Ifttt = arrayOf(R.string.service_create_ifttt_text_1, R.string.service_create_ifttt_text_2,
            R.string.service_create_ifttt_text_3)

    private val step2Ifttt = arrayOf(R.string.service_create_ifttt_text_4, R.string.service_create_ifttt_text_5,
            R.string.service_create_ifttt_text_6)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_service_step_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every setter reads ServicesActivity.serviceType only at this point, so a later change
        // does not update this page.
        setPageTitle(view.findViewById(R.id.txt_service_step_1_title))
        setDescription(view.findViewById(R.id.txt_service_step_1_description))
        setIllustratorLogo(view.findViewById<AppCompatImageView>(R.id.txt_service_step_1_logo),
            view.findViewById<AppCompatImageView>(R.id.txt_service_step_1_logo_name),
            view.findViewById(R.id.btn_service_step_1_go_to_app)
        )
        setInApp(view.findViewById(R.id.txt_service_step_1_in_app))
        setStep1Title(view.findViewById(R.id.txt_service_step_1_step_1_title))
        setStep1Description(view.findViewById(R.id.lv_service_step_1_step_1_desc))
        setStep1GoogleExtra(view.findViewById(R.id.txt_service_step_1_step_1_google_details),
            view.findViewById(R.id.btn_service_step_1_google_compatabilities))
        setStep2Layout(view.findViewById(R.id.txt_service_step_1_step_2))
        setStep2Title(view.findViewById(R.id.txt_service_step_1_step_2_title))
        setStep2Description(view.findViewById(R.id.lv_service_step_1_step_2_desc))
        setStep3Layout(view.findViewById(R.id.txt_service_step_1_step_3))
        setStep3Title(view.findViewById(R.id.txt_service_step_1_step_3_title))
        setStep3Description(view.findViewById(R.id.lv_service_step_1_step_3_desc))
    }

    /**
     * Set the page title
     * @param textView the title text view found in the xml
     */
    private fun setPageTitle(textView: TextView) {
        val serviceTitle = when(ServicesActivity.serviceType) {
            Services.AMAZON_ALEXA -> R.string.service_intro_step_1_alexa
            Services.GOOGLE_ASSISTANT -> R.string.service_intro_step_1_google_connexoon
            Services.IFTTT -> R.string.service_intro_step_1_ifttt
            else -> R.string.empty
        }

        textView.setText(serviceTitle)
    }

    /**
     * Set the page description
     * @param textView the description text view found in the xml
     */
    private fun setDescription(textView: TextView) {
        val serviceTitle = when(ServicesActivity.serviceType) {
            Services.AMAZON_ALEXA -> R.string.service_intro_step_1_description_alexa
            Services.IFTTT -> R.string.service_intro_step_1_description_ifttt
            else -> R.string.empty
        }

        textView.setText(serviceTitle)

        // This runs after the setText above, so the Google text replaces the empty string the when
        // picked for that type.
        if(ServicesActivity.serviceType == Services.GOOGLE_ASSISTANT) {
            val description = StringBuffer()

            // The shared strings name "TaHoma", and this app shows "Connexoon" in its place. The
            // two parts are joined by a space and a line break.
            description
                    .append(getString(R.string.service_intro_step_1_description_google_1).replace("TaHoma", "Connexoon"))
                    .append(" \n")
                    .append(getString(R.string.service_intro_step_1_description_google_2).replace("TaHoma", "Connexoon"))

            textView.text = description
        }
    }

    /**
     * Set the service illustrator logo
     * @param logo the logo image view found in the xml
     * @param logoName the logo name image view found in the xml
     * @param btn the button opening the service application
     */
    private fun setIllustratorLogo(logo: ImageView, logoName: ImageView, btn: Button) {
        val drawable = when(ServicesActivity.serviceType) {
            Services.AMAZON_ALEXA -> R.drawable.logo_amazon_alexa
            Services.GOOGLE_ASSISTANT -> R.drawable.logo_google_assistant
            Services.IFTTT -> R.drawable.logo_ifttt
            else -> R.drawable.logo_lorvivik_big
        }

        logo.setImageResource(drawable)

        val nameDrawable = when(ServicesActivity.serviceType) {
            Services.AMAZON_ALEXA -> R.drawable.logo_alexa_name
            Services.GOOGLE_ASSISTANT -> R.drawable.logo_google_assistant_name
            Services.IFTTT -> R.drawable.logo_ifttt_name
            else -> R.drawable.logo_lorvivik_big
        }

        logoName.setImageResource(nameDrawable)

        val btnText = when(ServicesActivity.serviceType) {
            Services.IFTTT -> R.string.service_use_ifttt_go_to_app
            else -> R.string.service_open_application
        }

        btn.setText(btnText)
        btn.setOnClickListener {
            ServicesActivity.serviceType.openOrGoToStore(activity as Activity)
        }
    }

    /**
     * Set the "In app" section
     * @param textView the "in app" text view found in the xml
     */
    private fun setInApp(textView: TextView) {
        val inAppText = when(ServicesActivity.serviceType) {
            Services.AMAZON_ALEXA -> R.string.service_intro_in_app_alexa
            Services.GOOGLE_ASSISTANT -> R.string.service_intro_in_app_google
            Services.IFTTT -> R.string.service_use_ifttt_description_title
            else -> R.string.empty
        }

        textView.setText(inAppText)
    }

    /**
     * Set the "STEP1" Title area
     * @param textView the "STEP1" text view found in the xml
     */
    private fun setStep1Title(textView: TextView) {
        // Google needs the same "TaHoma" to "Connexoon" swap, so it returns here before the plain
        // setText below.
        if(ServicesActivity.serviceType == Services.GOOGLE_ASSISTANT) {
            textView.text = resources.getString(R.string.service_intro_step_1_step_1_title_google).replace("TaHoma", "Connexoon")
            return
        }

        val title = when(ServicesActivity.serviceType) {
            Services.AMAZON_ALEXA -> R.string.service_intro_step_1_step_1_title_alexa
            Services.GOOGLE_ASSISTANT -> R.string.service_intro_step_1_step_1_title_google
            Services.IFTTT -> R.string.service_intro_step_1_step_1_title_ifttt
            else -> R.string.empty
        }

        textView.setText(title)
    }

    /**
     * Set the google step 1 special case
     * @param textView the google description text view found in the xml
     * @param button the google button found in the xml
     */
    private fun setStep1GoogleExtra(textView: TextView, button: Button) {
        // Only visibility depends on the type. The listener below is attached in every case, but a
        // GONE button cannot be clicked.
        if(ServicesActivity.serviceType != Services.GOOGLE_ASSISTANT) {
            textView.visibility = View.GONE
            button.visibility = View.GONE
        }

        button.setOnClickListener {
            // activity is null once the fragment is detached, so a late click does nothing.
            activity?.also { context ->
                context.startActivity(TaHomaWebViewClient.newIntent(context.applicationContext, "https://support.example/fr_v4/file.cfm/?contentID=432792"))
            }
        }
    }

    /**
     * Set the "STEP1" Description area
     * @param layout the description LinearLayout
     */
    private fun setStep1Description(layout: LinearLayout) {
        val description = when(ServicesActivity.serviceType) {
            Services.AMAZON_ALEXA -> step1Alexa
            Services.GOOGLE_ASSISTANT -> step1Google
            Services.IFTTT -> step1Ifttt
            else -> null
        }

        // Unknown service types map to null and leave the layout empty. The array order is the
        // display order of the lines.
        description?.forEach {
            val textView = TextView(activity as Context)
            // textSize is in sp, and the line spacing adds 10 pixels between lines.
            textView.textSize = 13F
            textView.setLineSpacing(10F, 1F)
            setLayoutBottomMargin(textView, 10)

            var stringValue = Connexoon.CONTEXT.getString(it)
            textView.setDynamicSpanning(stringValue)
            layout.addView(textView)
        }
    }

    /**
     * Set the "STEP2" Layout visibility
     * @param layout the Layout of step2
     */
    private fun setStep2Layout(layout: ViewGroup) {
        // Step 2 is hidden only for Google. Its title and description setters return early for the
        // same type.
        if(ServicesActivity.serviceType == Services.GOOGLE_ASSISTANT) {
            layout.visibility = View.GONE
        }
    }

    /**
     * Set the "STEP2" Title area
     * @param textView the "STEP2" text view found in the xml
     */
    private fun setStep2Title(textView: TextView) {
        if(ServicesActivity.serviceType == Services.GOOGLE_ASSISTANT) return

        val title = when(ServicesActivity.serviceType) {
            Services.AMAZON_ALEXA -> R.string.service_intro_step_1_step_2_title_alexa
            Services.IFTTT -> R.string.service_intro_step_1_step_2_title_ifttt
            else -> R.string.empty
        }

        textView.setText(title)
    }

    /**
     * Set the "STEP2" Description area
     * @param layout the description LinearLayout
     */
    private fun setStep2Description(layout: LinearLayout) {
        if(ServicesActivity.serviceType == Services.GOOGLE_ASSISTANT) return

        // Google has already returned above, so every type other than Alexa gets the IFTTT lines.
        val description = if(ServicesActivity.serviceType == Services.AMAZON_ALEXA) step2Alexa else step2Ifttt

        description.forEach {
            val textView = TextView(activity as Context)
            textView.textSize = 13F
            textView.setLineSpacing(10F, 1F)
            setLayoutBottomMargin(textView, 10)

            var stringValue = Connexoon.CONTEXT.getString(it)
            textView.setDynamicSpanning(stringValue)
            layout.addView(textView)
        }
    }

    /**
     * Set the "STEP3" Layout visibility
     * @param layout the Layout of step3
     */
    private fun setStep3Layout(layout: ViewGroup) {
        // Step 3 is shown only for types other than Google and IFTTT. Its title and description
        // setters return early for the same two types.
        if(ServicesActivity.serviceType == Services.GOOGLE_ASSISTANT || ServicesActivity.serviceType == Services.IFTTT) {
            layout.visibility = View.GONE
        }
    }

    /**
     * Set the "STEP3" Title area
     * @param textView the "STEP3" text view found in the xml
     */
    private fun setStep3Title(textView: TextView) {
        if(ServicesActivity.serviceType == Services.GOOGLE_ASSISTANT || ServicesActivity.serviceType == Services.IFTTT) return

        textView.setText(R.string.service_intro_step_1_step_3_title_alexa)
    }

    /**
     * Set the "STEP3" Description area
     * @param layout the description LinearLayout
     */
    private fun setStep3Description(layout: LinearLayout) {
        if(ServicesActivity.serviceType == Services.GOOGLE_ASSISTANT || ServicesActivity.serviceType == Services.IFTTT) return

        // make the step3_0
        val textViewStep0 = TextView(activity as Context)
        textViewStep0.textSize = 13F
        textViewStep0.setText(R.string.service_intro_step_1_step_3_0_alexa)
        textViewStep0.setLineSpacing(10F, 1F)
        setLayoutBottomMargin(textViewStep0, 10)

        layout.addView(textViewStep0)

        // make the step_0_1
        val textViewStep01 = TextView(activity as Context)
        textViewStep01.textSize = 13F
        // The larger 30-pixel gap separates this highlighted line from the list that follows. The
        // entries in that list get no margin or extra line spacing.
        setLayoutBottomMargin(textViewStep01, 30)

        var stringValue = Connexoon.CONTEXT.getString(R.string.service_intro_step_1_step_3_0_1_alexa)
        textViewStep01.setDynamicSpanningBlueColor(stringValue)
        layout.addView(textViewStep01)

        // show the following descriptions
        step3Alexa.forEach {
            val textView = TextView(activity as Context)
            textView.textSize = 13F

            var stringValue = Connexoon.CONTEXT.getString(it)
            textView.setDynamicSpanning(stringValue)

            layout.addView(textView)
        }
    }

    /**
     * Add the bottom margin for the LinearLayout view
     * @param view the text view to add margin
     * @param bottom the amount of the bottom margin
     */
    private fun setLayoutBottomMargin(view: View, bottom: Int) {
        // LinearLayout params are used because every view passed here is added to a LinearLayout.
        // The margin is in pixels, not dp.
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, 0, 0, bottom)
        view.layoutParams = params
    }

    /**
     * Set the dynamic span for the needed areas, this method is used only
     * for the content that requires only bold text, otherwise consider using
     * a different method
     * @receiver the text view to implement the span in
     * @param stringValue the string value for the text view
     */
    private fun TextView.setDynamicSpanning(stringValue: String) {
        // two bold parts are handled separately
        if(stringValue.contains("\${bold1}")) {
            // A string carrying "${bold1}" takes only the two-part path, so any "${bold}" markers
            // in it stay in the text as written.
            setDynamicSpanningBolds(this, stringValue)
            return
        }

        if(!stringValue.contains("\${bold}")) {
            this.text = stringValue
            return
        }

        val startIndex = stringValue.indexOf("\${bold}")
        // Both indices are taken on the string that still has its markers. Subtracting one marker
        // length maps the closing marker back onto the cleaned text. For example, "Tap
        // ${bold}Open${bold} now" gives start 4 and a closing marker at 15, so the end is 15 - 7 =
        // 8. That range covers "Open" in "Tap Open now". Exactly one pair of markers is expected.
        val endIndex = stringValue.lastIndexOf("\${bold}") - "\${bold}".length
        val textViewValue = stringValue.replace("\${bold}", "")

        val spannableString = SpannableString(textViewValue)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        this.text = spannableString
    }

    /**
     * Set the dynamic span for the needed areas, this method is used only
     * for the content that requires bolds
     * @param textView the text view to implement the span in
     * @param stringValue the string value for the text view
     */
    private fun setDynamicSpanningBolds(textView: TextView, stringValue: String) {
        val startIndex1 = stringValue.indexOf("\${bold1}")
        // These indices come from the string that still holds the "${bold2}" markers, so the first
        // bold part must come before any "${bold2}" marker or its span shifts. For example,
        // "${bold1}A${bold1} and ${bold2}B${bold2}" gives start 0 and end 9 - 8 = 1.
        val endIndex1 = stringValue.lastIndexOf("\${bold1}") - "\${bold1}".length

        val textViewValue = stringValue.replace("\${bold1}", "")
        // These indices are measured after the "${bold1}" markers are removed, so no further shift
        // is needed. In the example above this gives start 6 and end 15 - 8 = 7, which covers "B"
        // in "A and B".
        val startIndex2 = textViewValue.indexOf("\${bold2}")
        val endIndex2 = textViewValue.lastIndexOf("\${bold2}") - "\${bold2}".length

        val textViewValue1 = textViewValue.replace("\${bold2}", "")

        val spannableString = SpannableString(textViewValue1)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), startIndex1, endIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableString
    }

    /**
     * Similar to the setDynamicSpanning but instead it writes that part
     * in a bold blue color
     * @param stringValue the string value for the text view
     */
    private fun TextView.setDynamicSpanningBlueColor(stringValue: String) {
        if(!stringValue.contains("\${color}")) {
            text = stringValue
            return
        }

        val startIndex = stringValue.indexOf("\${color}")
        // This uses the same index mapping as the bold markers, with the 8-character "${color}"
        // marker. The bold span and the colour span cover the same range.
        val endIndex = stringValue.lastIndexOf("\${color}") - "\${color}".length
        val textViewValue = stringValue.replace("\${color}", "")

        val spannableString = SpannableString(textViewValue)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(Connexoon.CONTEXT, R.color.wifi_blue)),
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text = spannableString
    }
}
