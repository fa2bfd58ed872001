package com.lorvivik.connexoon.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Action
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.device.interfaces.CDevice
import com.lorvivik.connexoon.manager.LocalDeviceManager

/**
 * The devices that a scenario or a rule can run, each marked when the selected actions hold one for
 * it. The selected list is the caller's: the caller changes it and calls notifyDataSetChanged.
 *
 * @param selectedBitmapResource the mark of a selected device
 * @param unselectedBitmapResource the mark of the others, or -1 for none
 */
class IfThenDeviceAdapter(
    private val selected: List<Action?>,
    private val selectedBitmapResource: Int,
    private val unselectedBitmapResource: Int,
) : BaseAdapter() {

    private var devices: List<Device> = load()

    private fun load(): List<Device> = LocalDeviceManager.getDevices(false, false).filter { it is CDevice }

    private fun actionOf(device: Device): Action? = selected.firstOrNull { it?.deviceUrl == device.deviceUrl }

    /** The selected actions. */
    fun getActions(): List<Action> = selected.filterNotNull()

    override fun getCount(): Int = devices.size

    override fun getItem(position: Int): Device = devices[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun notifyDataSetChanged() {
        devices = load()
        super.notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.list_item_ifthen_device, parent, false)
        val device = getItem(position)
        val action = actionOf(device)
        view.findViewById<ImageView>(R.id.img_device)!!.setImageBitmap((device as CDevice).createImageToShowForAction(action))
        view.findViewById<TextView>(R.id.txt_device_name)!!.text = device.getLabel()
        view.findViewById<TextView>(R.id.txt_device_action)!!.text = action?.let { device.getActionName(it, false) } ?: ""
        val check = view.findViewById<ImageView>(R.id.img_check)!!
        when {
            action != null -> check.setImageResource(selectedBitmapResource)
            unselectedBitmapResource != -1 -> check.setImageResource(unselectedBitmapResource)
            else -> check.setImageDrawable(null)
        }
        return view
    }
}
