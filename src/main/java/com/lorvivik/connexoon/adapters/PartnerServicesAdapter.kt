/*
 * Feeds a list of partner service rows, each showing the string and drawable stored at the same
 * index in two companion arrays, while getItem turns a row position into a
 * ServicesActivity.Services value. getView inflates list_item_partner_services only when no
 * recycled view is passed in, and keeps the row's icon and text views in a holder stored in the
 * view tag so later calls skip the lookups.
 */
package com.lorvivik.connexoon.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.ConnexoonCompatabilityHelper
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.activities.services.ServicesActivity

class PartnerServicesAdapter : BaseAdapter() {

    private val inflater = Connexoon.CONTEXT.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater

    private inner class TViewHolder(v: View) {
        val icon: ImageView = v.findViewById(R.id.icon)
        val title: TextView = v.findViewById(R.id.text)
    }

    /**
     * The row count comes from titles alone, so images needs at least as many entries, and
     * getItem's mapping must follow the same order.
     */
    override fun getCount(): Int = titles.size
    /**
     * Position 0, like any position other than 1 or 2, gives GOOGLE_ASSISTANT, which matches
     * titles[0].
     */
    override fun getItem(position: Int): ServicesActivity.Services = when (position) {
        1 -> ServicesActivity.Services.AMAZON_ALEXA
        2 -> ServicesActivity.Services.IFTTT
        else -> ServicesActivity.Services.GOOGLE_ASSISTANT
    }
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val vi: View
        val holder: TViewHolder

        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_item_partner_services, parent, false)
            holder = TViewHolder(vi)
            vi.tag = holder
        } else {
            vi = convertView
            // A recycled view carries the holder set when this adapter inflated it, so the cast
            // holds only while this adapter's own rows come back.
            holder = vi.tag as TViewHolder
        }

        holder.title.text = ConnexoonCompatabilityHelper.getCompatibleString(titles[position])
        holder.icon.setImageResource(images[position])
        return vi
    }

    companion object {
        private val titles = intArrayOf(
                R.string.service_google_assistant
        )
        private val images = intArrayOf(
                R.drawable.logo_google_assistant
        )
    }

}
