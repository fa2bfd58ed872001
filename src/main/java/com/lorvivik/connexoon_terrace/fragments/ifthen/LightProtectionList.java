/*
 * Lists the sun-protection automations and accepts only luminance sensors that LocalDeviceManager
 * reports as valid. Adding opens a LightProtection screen for the chosen device. Editing opens one
 * rebuilt from the item's stored trigger. Both push the new fragment with the same left-right
 * animation.
 */
package com.lorvivik.connexoon_terrace.fragments.ifthen;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.LuminanceSensor;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonSmartAutomationListFragment;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.connexoon.models.SmartAutomationItem;

public class LightProtectionList extends ConnexoonSmartAutomationListFragment {


    public LightProtectionList() {
        super(R.string.connexoon_protection_sun);
    }

    @Override
    protected boolean isInstanceOf(Device device) {

           // A device must be a LuminanceSensor and also pass the validity check to be offered.
           return device instanceof LuminanceSensor && LocalDeviceManager.isValidSensor(device);

    }

    @Override
    protected void onEditClicked(int itemPosition, SmartAutomationItem item) {
        LightProtection frag = LightProtection.newInstance(item.getTrigger());
        replaceFragment(frag, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
    }

    @Override
    protected void onAddClicked(Device device) {
        LightProtection frag = LightProtection.newInstance(device);
        replaceFragment(frag, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
    }



}
