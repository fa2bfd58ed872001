/*
 * Builds a luminance condition screen for an if/then rule. A seek bar picks a lux threshold from a
 * fixed step table, and a two-position selector picks greater-than or lower-than. Each factory
 * creates the fragment with setValue, for a new rule from a device or for an edit from an existing
 * trigger, and then calls initIcons to set the icons, seek bar type and unit. The overridden
 * getters supply the condition's state name, value, operator and delay, and the two inverse
 * methods turn stored values and operators back into positions.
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

public class LightProtection extends ConnexoonWindowIfThenFragment {
    private String TAG = LightProtection.class.getSimpleName();

    public static LightProtection newInstance(Device device) {

        LightProtection frag = new LightProtection();
        frag.setValue(true,device);
        frag.initIcons();

        return frag;

    }

    public static LightProtection newInstance(SetupTrigger trigger) {

        LightProtection frag = new LightProtection();
        frag.setValue(true,trigger);
        frag.initIcons();

        return frag;

    }

    @Override
    protected int[] getSeekBarSteps() {

        // There are 32 lux steps: steps of 10 or 20 up to 200, then wider jumps up to 100000. The
        // first and last entries equal getSeekBarMin and getSeekBarMax.
        return new int[]{50, 60, 80, 100, 120, 140, 160, 180, 200, 400, 600, 800, 1000, 1200, 1400, 1600,
                2000, 4000, 6000, 8000, 10000, 12000, 14000, 16000, 18000, 20000, 30000, 40000, 50000, 60000, 80000, 100000};
    }

    @Override
    protected int getSeekBarMax() {
        return 100000;
    }

    @Override
    protected int getSeekBarMin() {
        return 50;
    }

    public void initIcons() {

        mSelectedBitmapResource =  R.drawable.sl_icon_pix_green;

        LEFT_ON = R.drawable.icon_upper_green;
        LEFT_OFF = R.drawable.icon_upper_gray;

        RIGHT_ON = R.drawable.icon_lower_green;
        RIGHT_OFF = R.drawable.icon_lower_gray;


        setSeekBarType(SeekBarType.Luminance);
        setUnit("lux");
    }

    @Override
    protected void onSeekChanged(SeekBar seekBar, int progress, boolean fromUser) {



        // progress is a step position, not a lux value, so it is converted before the label is
        // shown.
        int val = getValueForPosition(progress);
        String value = String.valueOf(val);
        setSeekText(value, progress, seekBar.getMax());

        return;
    }

    @Override
    public List<String> getSelectedValue() {

        int position = getSeekBarValue();

        // The position becomes a lux value and is stored as a one-element string list, for example
        // ["1000"].
        int converted = getValueForPosition(position);


        List<String> values = new ArrayList<String>();
        values.add(String.valueOf(converted));

        return values;
    }

    @Override
    public String getStateName() {
        return "core:LuminanceState";
    }

    @Override
    public int getSeekbarPositionForValues(List<String> values) {

        if(values != null && values.size() != 0) {
            // The stored value is parsed as a double, so text such as "1000.0" is accepted;
            // intValue truncates toward zero before the position lookup.
            double aDouble = Double.parseDouble(values.get(0));
            int anInt = Double.valueOf(aDouble).intValue();

            return getPositionForValue(anInt);
        }
        // A null or empty list restores the seek bar to position 0.
        return 0;
    }

    @Override
    public String getOperator() {

        // Position 0 means GREATER_THAN and any other position means LOWER_THAN.
        // getPositionForOperator must stay the inverse of this.
        if(getSelectedPosition() == 0) {
            return "GREATER_THAN";
        }
        else
            return "LOWER_THAN";

    }

    @Override
    public int getPositionForOperator(String operator) {
        // The match ignores case, and every other string, including GREATER_THAN, gives position
        // 0.
        if(operator.equalsIgnoreCase("LOWER_THAN")) {
            return 1;
        }
        else
            return 0;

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
        // Luminance conditions carry a fixed delay of 480, while the temperature screen uses 0.
        return 480L;
    }
}
