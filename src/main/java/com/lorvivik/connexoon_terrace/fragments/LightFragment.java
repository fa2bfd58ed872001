/*
 * Sensor page for a luminance sensor. newInstance stores the name, URL and icon, and
 * deviceIsInstance limits the page to LuminanceSensor devices. Editing opens the light protection
 * list only when a sensor URL is set and the current gateway is up to date.
 */
package com.lorvivik.connexoon_terrace.fragments;

import android.app.AlertDialog;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.LuminanceSensor;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonSensorFragment;
import com.lorvivik.connexoon_terrace.fragments.ifthen.LightProtectionList;

public class LightFragment extends ConnexoonSensorFragment
{
    public static LightFragment newInstance(final String sensorName, final String sensorUrl, final int resID)
    {
        LightFragment fragment = new LightFragment();
        fragment.setValue(sensorName, sensorUrl, resID);
        // This background drawable comes from the shared library R imported here, not from the
        // terrace app's R.
        fragment.setSensorBackground(R.drawable.sl_icon_protection_sun_default);

        return fragment;
    }

    @Override
    protected boolean deviceIsInstance(Device device)
    {
        return (device instanceof LuminanceSensor);
    }

    @Override
    protected void onDisableFence()
    {
        // nothing
    }

    @Override
    protected void onHomeEditClicked()
    {
        // Without a sensor URL, the edit tap is ignored silently.
        if (mDeviceUrl == null)
        {
            return;
        }
        Gateway gate = GatewayManager.getInstance().getCurrentGateWay();
        if(gate != null && gate.isUpToDate())
        {
            replaceFragment(new LightProtectionList(), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
        }
        else
        {
            // When the gateway is missing or not up to date, a plain alert is shown with a single
            // neutral button whose null listener just closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Connexoon");
            builder.setMessage(R.string.core_errors_js_configurationnogateway);
            builder.setNeutralButton((R.string.config_common_js_ok),null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
