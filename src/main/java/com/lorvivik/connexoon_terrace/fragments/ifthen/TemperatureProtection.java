/*
 * Builds a temperature condition screen for an if/then rule in degrees Celsius. It follows the
 * same flow as the luminance screen: a factory calls setValue with a device or trigger and then
 * initIcons. The seek bar runs from -20 to 60 with no step table of its own, so the base class
 * maps positions to values. The selected value, operator, state name and a zero delay define the
 * condition, and the inverse methods restore the selector and seek bar when a trigger is edited.
 */
package com.lorvivik.connexoon_terrace.fragments.ifthen;

import android.widget.SeekBar;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.models.SetupTrigger;
import com.drarefen.epos.models.StaticDeviceStateCondition;
import com.lorvivik.connexoon.fragments.ConnexoonWindowIfThenFragment;
import com.lorvivik.connexoon_terrace.R;

import java.util.ArrayList;
import java.util.List;

public class TemperatureProtection extends ConnexoonWindowIfThenFragment {

    public static TemperatureProtection newInstance(Device device) {

        TemperatureProtection frag = new TemperatureProtection();
        frag.setValue(true,device);
        frag.initIcons();

        return frag;

    }

    public static TemperatureProtection newInstance(SetupTrigger trigger) {

        TemperatureProtection frag = new TemperatureProtection();
        frag.setValue(true,trigger);
        frag.initIcons();

        return frag;

    }

    public void initIcons() {
        mSelectedBitmapResource =  R.drawable.sl_icon_pix_green;

        LEFT_ON = R.drawable.icon_upper_green;
        LEFT_OFF = R.drawable.icon_upper_gray;

        RIGHT_ON = R.drawable.icon_lower_green;
        RIGHT_OFF = R.drawable.icon_lower_gray;
        setSeekBarType(ConnexoonWindowIfThenFragment.SeekBarType.Temperature);

        setUnit("\u2103");

    }

    @Override
    protected void onSeekChanged(SeekBar seekBar, int progress, boolean fromUser) {


        int val = getValueForPosition(progress);
        String value = String.valueOf(val);

        setSeekText(value, progress, seekBar.getMax());
        return;
    }

    @Override
    public List<String> getSelectedValue() {

        int position = getSeekBarValue();
        // The int step value is widened to double, so the stored text reads "25.0" rather than
        // "25".
        double temperature = getValueForPosition(position);
        List<String> values = new ArrayList<String>();
        values.add(temperature + "");
        return values;
    }

    @Override
    public String getStateName() {
        return "core:TemperatureState";
    }

    @Override
    public int getSeekbarPositionForValues(List<String> values) {



        if(values != null && values.size() != 0) {
            // Parsing as float accepts both "25" and "25.0". Math.round rounds half up, so "21.5"
            // gives 22 and "-0.5" gives 0.
            float aFloat = Float.parseFloat(values.get(0));
            int res = Math.round(aFloat);

            return getPositionForValue(res);
        }
        // A null or empty list restores position 0.
        return 0;
    }

    @Override
    public String getOperator() {


        // Position 0 means GREATER_THAN and any other position means LOWER_THAN, the inverse of
        // getPositionForOperator.
        if(getSelectedPosition() == 0) {
            return "GREATER_THAN";
        }
        else
        return "LOWER_THAN";

    }

    @Override
    public int getPositionForOperator(String operator) {


        // The match ignores case, and any other operator maps to position 0, the GREATER_THAN
        // position.
        if(operator.equalsIgnoreCase("LOWER_THAN")) {
            return 1;
        }
        else
            return 0;

    }

    @Override
    protected int getSeekBarMax() {
        // Thresholds can be set from -20 to 60 degrees.
        return 60;
    }

    @Override
    protected int getSeekBarMin() {
        return -20;
    }

    @Override
    public boolean isSelectedValueTypeString() {
        return false;
    }

    @Override
    public StaticDeviceStateCondition.RootCondition getRootConditionType() {
        return StaticDeviceStateCondition.RootCondition.STATIC;
    }

    @Override
    public long getActivationDelay() {
        // Temperature conditions apply with no activation delay.
        return 0;
    }


}
