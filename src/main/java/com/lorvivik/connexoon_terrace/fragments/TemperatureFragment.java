/*
 * Sensor screen for a temperature sensor, built through newInstance, which sets the name, URL and
 * resource id plus a fixed protection background icon. deviceIsInstance accepts only
 * TemperatureSensor devices. The home-edit action opens TemperatureProtectionList, but only when a
 * device URL is set and the current gateway exists and is up to date. A missing gateway or one
 * that is not up to date gets an alert dialog instead; a missing URL is ignored silently.
 */
package com.lorvivik.connexoon_terrace.fragments;

import android.app.AlertDialog;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.TemperatureSensor;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonSensorFragment;
import com.lorvivik.connexoon_terrace.fragments.ifthen.TemperatureProtectionList;

public class TemperatureFragment extends ConnexoonSensorFragment {


    /**
     * Create a new instance of the temperature sensor fragment
     */
    public static TemperatureFragment newInstance(final String sensorName, final String sensorUrl, final int resID) {
        // The name, device, resource and icon are set before the fragment is returned.
        TemperatureFragment f = new TemperatureFragment();
        f.setValue(sensorName, sensorUrl, resID);
        f.setSensorBackground(R.drawable.sl_icon_protection_temperature_default);
        return f;
    }

    @Override
    protected boolean deviceIsInstance(final Device device) {
        // Matches TemperatureSensor and any subclass of it.
        return (device instanceof TemperatureSensor);
    }

    @Override
    protected void onDisableFence() {

    }

    @Override
    protected void onHomeEditClicked() {
        // Without a device URL the action does nothing at all, not even the dialog.
        if (mDeviceUrl == null) {
            return;
        }

        final Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        // Both a missing gateway and a stale one get the same dialog. Its neutral button has no
        // listener, so it only dismisses the dialog.
        if (gateway == null || !gateway.isUpToDate()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Connexoon");
            builder.setMessage(R.string.core_errors_js_configurationnogateway);
            builder.setNeutralButton(R.string.config_common_js_ok, null);
            builder.create().show();
            return;
        }
        replaceFragment(new TemperatureProtectionList(), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);

    }

}
