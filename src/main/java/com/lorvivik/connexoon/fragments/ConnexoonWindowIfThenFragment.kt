package com.lorvivik.connexoon.fragments

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.request
import com.drarefen.epos.manager.ConditionGroupManager
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.SetupTriggerManager
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.ConditionGroup
import com.drarefen.epos.models.SetupTrigger
import com.drarefen.epos.models.StaticDeviceStateCondition
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.adapters.IfThenDeviceAdapter
import com.lorvivik.connexoon.device.interfaces.CDevice
import org.json.JSONArray
import org.json.JSONObject

/**
 * The editor of a rule on a sensor: "when the sensor's state is above (left button) or below (right
 * button) the value of the seek bar, run these devices' actions". OK saves the condition group, then
 * the setup trigger that runs the actions when it holds, and goes back. The subclass gives the state,
 * the range (or the steps) of the seek bar and how values are written.
 */
abstract class ConnexoonWindowIfThenFragment : ConnexoonFragment() {

    enum class SeekBarType { Temperature, Luminance }

    /** The mark of a selected device, and the operator buttons when chosen (ON) or not (OFF). */
    @JvmField protected var mSelectedBitmapResource = 0
    @JvmField protected var LEFT_ON = 0
    @JvmField protected var LEFT_OFF = 0
    @JvmField protected var RIGHT_ON = 0
    @JvmField protected var RIGHT_OFF = 0

    private var mWithSeekBar = true
    private var mSeekBarType = SeekBarType.Luminance
    private var mUnit = ""
    private var mDevice: Device? = null
    private var mTrigger: SetupTrigger? = null
    private var mGroup: ConditionGroup? = null
    private var mValues: List<String>? = null
    private var mSelectedPosition = 0
    private val mSelectedActions = ArrayList<Action>()
    private var mSeekBar: SeekBar? = null
    private var mSeekText: TextView? = null

    protected abstract fun onSeekChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean)
    protected abstract fun getSeekBarMax(): Int
    protected abstract fun getSeekBarMin(): Int
    abstract fun getSelectedValue(): List<String>
    abstract fun getStateName(): String
    abstract fun getSeekbarPositionForValues(values: List<String>?): Int
    abstract fun getOperator(): String
    abstract fun getPositionForOperator(operator: String): Int
    abstract fun isSelectedValueTypeString(): Boolean
    abstract fun getRootConditionType(): StaticDeviceStateCondition.RootCondition
    abstract fun getActivationDelay(): Long

    /** The values of the seek bar's positions, ascending; null for every whole number from min to max. */
    protected open fun getSeekBarSteps(): IntArray? = null

    /** A new rule on the sensor. */
    fun setValue(withSeekBar: Boolean, device: Device) {
        mWithSeekBar = withSeekBar
        mDevice = device
    }

    /** The rule of the trigger, with its condition, operator and actions. */
    fun setValue(withSeekBar: Boolean, trigger: SetupTrigger) {
        mWithSeekBar = withSeekBar
        mTrigger = trigger
        mGroup = ConditionGroupManager.getInstance().getConditionGroupById(trigger.conditionGroupOID)
        val condition = mGroup?.conditions?.firstOrNull()
        mDevice = DeviceManager.getInstance().getDeviceByUrl(condition?.deviceUrl ?: trigger.metadata)
        mValues = condition?.let { listOf(it.stateValue) }
        mSelectedPosition = condition?.let { getPositionForOperator(it.operatorName) } ?: 0
        mSelectedActions.addAll(trigger.actions)
    }

    fun setSeekBarType(type: SeekBarType) {
        mSeekBarType = type
    }

    fun setUnit(unit: String) {
        mUnit = unit
    }

    /** The value at a seek bar position; positions out of the bar give its ends. */
    fun getValueForPosition(position: Int): Int {
        val steps = getSeekBarSteps() ?: return (getSeekBarMin() + position).coerceIn(getSeekBarMin(), getSeekBarMax())
        return steps[position.coerceIn(0, steps.size - 1)]
    }

    /** The position of the highest step not above the value; values out of the range give the ends. */
    fun getPositionForValue(value: Int): Int {
        val steps = getSeekBarSteps() ?: return (value - getSeekBarMin()).coerceIn(0, getSeekBarMax() - getSeekBarMin())
        return steps.indexOfLast { it <= value }.coerceAtLeast(0)
    }

    fun setSeekText(value: String, progress: Int, max: Int) {
        mSeekText?.text = "$value $mUnit"
    }

    fun getSeekBarValue(): Int = mSeekBar?.progress ?: 0

    /** 0 for the left operator (above), 1 for the right one (below). */
    fun getSelectedPosition(): Int = mSelectedPosition

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_ifthen, container, false)
        view.findViewById<View>(R.id.title_layout)!!.setBackgroundColor(Connexoon.APP_COLOR)
        view.findViewById<TextView>(R.id.txt_title)!!.text = mDevice?.getLabel()
        view.findViewById<View>(R.id.imgbtn_back)!!.setOnClickListener(mBackClickListener)
        view.findViewById<View>(R.id.txt_ok)!!.setOnClickListener { save() }

        val left = view.findViewById<ImageView>(R.id.img_left)!!
        val right = view.findViewById<ImageView>(R.id.img_right)!!
        val showOperator = {
            left.setImageResource(if (mSelectedPosition == 0) LEFT_ON else LEFT_OFF)
            right.setImageResource(if (mSelectedPosition == 1) RIGHT_ON else RIGHT_OFF)
        }
        left.setOnClickListener { mSelectedPosition = 0; showOperator() }
        right.setOnClickListener { mSelectedPosition = 1; showOperator() }
        showOperator()

        val seekBar = view.findViewById<SeekBar>(R.id.seek_value)!!
        mSeekBar = seekBar
        mSeekText = view.findViewById(R.id.txt_seek_value)
        seekBar.visibility = if (mWithSeekBar) View.VISIBLE else View.GONE
        seekBar.progressTintList = ColorStateList.valueOf(if (mSeekBarType == SeekBarType.Temperature) 0xFFE64A19.toInt() else 0xFFFFB300.toInt())
        seekBar.max = getSeekBarSteps()?.let { it.size - 1 } ?: (getSeekBarMax() - getSeekBarMin())
        seekBar.progress = getSeekbarPositionForValues(mValues)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) = onSeekChanged(bar, progress, fromUser)
            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
        onSeekChanged(seekBar, seekBar.progress, false)

        val adapter = IfThenDeviceAdapter(mSelectedActions, mSelectedBitmapResource, -1)
        val list = view.findViewById<ListView>(R.id.list_devices)!!
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            // A tap adds the device's current action, or removes the one it has.
            val device = adapter.getItem(position)
            if (!mSelectedActions.removeAll { it.deviceUrl == device.deviceUrl }) {
                mSelectedActions.add((device as CDevice).currentAction)
            }
            adapter.notifyDataSetChanged()
        }
        return view
    }

    /**
     * Creates or updates the condition group, then the trigger on it; goes back when both are saved,
     * and stays with a message on an error.
     */
    private fun save() {
        val device = mDevice ?: return
        val value = getSelectedValue()[0]
        val label = "${device.getLabel()} ${if (mSelectedPosition == 0) ">" else "<"} $value $mUnit"
        val condition = JSONObject().put("deviceURL", device.deviceUrl).put("stateName", getStateName())
            .put("stateValue", value).put("operator", getOperator()).put("type", getRootConditionType().name)
        val group = ConditionGroup(JSONObject().put("oid", mGroup?.oid ?: "").put("label", label)
            .put("conditions", JSONArray().put(condition)))
        val progress = showProgress(requireActivity()).apply { show() }
        val failed: (Any?, Any?) -> Unit = { _, _ ->
            progress.dismiss()
            Toast.makeText(Connexoon.CONTEXT, R.string.tahoma_view_execution_execution_js_states_5, Toast.LENGTH_LONG).show()
        }
        val groups = ConditionGroupManager.getInstance()
        (if (mGroup == null) groups.createConditionGroup(group) else groups.updateConditionGroup(group)).request({ body ->
            val trigger = SetupTrigger(JSONObject().put("oid", mTrigger?.oid ?: "").put("label", label)
                .put("metadata", device.deviceUrl).put("conditionGroupOID", mGroup?.oid ?: JSONObject(body).optString("id"))
                .put("enabled", true).put("delay", getActivationDelay())
                .put("actions", JSONArray().apply { mSelectedActions.forEach { put(it.toJSONObject()) } }))
            val triggers = SetupTriggerManager.getInstance()
            (if (mTrigger == null) triggers.createSetupTrigger(trigger) else triggers.updateSetupTrigger(trigger)).request({
                progress.dismiss()
                if (isAdded) getSupport().popBackStack()
            }, failed)
        }, failed)
    }
}
