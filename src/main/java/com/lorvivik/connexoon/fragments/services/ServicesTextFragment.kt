/*
 * Base of the services' help pages. A subclass only names two string resources; this fragment
 * inflates one shared layout and fills its title and text from them once the view exists.
 */
package com.lorvivik.connexoon.fragments.services

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvivik.connexoon.ConnexoonCompatabilityHelper
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.fragments.ConnexoonFragment

/**
 * A page of the services' help: a title and a text.
 */
abstract class ServicesTextFragment : ConnexoonFragment() {

    /**
     * String resource ids read in onViewCreated; a subclass may compute them in a getter.
     */
    abstract val titleRes: Int
    abstract val textRes: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_service_text, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.txt_service_text_title).text = ConnexoonCompatabilityHelper.getCompatibleString(titleRes)
        view.findViewById<TextView>(R.id.txt_service_text_content).text = ConnexoonCompatabilityHelper.getCompatibleString(textRes)
    }
}
