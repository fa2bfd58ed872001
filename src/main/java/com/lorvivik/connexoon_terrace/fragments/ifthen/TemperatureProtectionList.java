/*
 * Lists the thermal-protection automations and accepts only temperature sensors that
 * LocalDeviceManager reports as valid. Adding opens a TemperatureProtection screen for the chosen
 * device, and editing opens one rebuilt from the item's trigger. Both replace the current fragment
 * with the left-right animation.
 */
package com.lorvivik.connexoon_terrace.fragments.ifthen;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.TemperatureSensor;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonSmartAutomationListFragment;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.connexoon.models.SmartAutomationItem;

public class TemperatureProtectionList extends ConnexoonSmartAutomationListFragment {


    public TemperatureProtectionList() {
        super(R.string.connexoon_protection_thermic);

    }

    @Override
    protected boolean isInstanceOf(Device device) {

           // A device is offered only when it is a TemperatureSensor and passes the validity
           // check.
           return device instanceof TemperatureSensor && LocalDeviceManager.isValidSensor(device);
    }


    @Override
    protected void onEditClicked(int itemPosition, SmartAutomationItem item) {

        TemperatureProtection frag = TemperatureProtection.newInstance(item.getTrigger());
        replaceFragment(frag, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);

    }

    @Override
    protected void onAddClicked(Device device) {
        TemperatureProtection frag =  TemperatureProtection.newInstance(device);
        replaceFragment(frag, true,  FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
    }
}
