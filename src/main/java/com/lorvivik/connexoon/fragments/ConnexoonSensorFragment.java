/*
 * Fills its views in onCreateView from the name, device URL and images set beforehand, then
 * listens to the device manager until the view is destroyed, redrawing the value when the watched
 * device's states change. The value is read from the device's history state and left blank unless
 * the device is a sensor that the subclass accepts.
 */
package com.lorvivik.connexoon.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.DeviceAttribute;
import com.drarefen.epos.models.DeviceState;
import com.lorvivik.connexoon.R;

import java.util.List;

/**
 * A home page that shows one sensor: its name, its picture and the value it measures now, kept
 * current from the device's state changes. The header's edit button is the subclass's.
 */
public abstract class ConnexoonSensorFragment extends ConnexoonPagerFragment implements DeviceManagerListener {

    protected String mDeviceUrl;
    private String mName;
    private int mRes;
    private int mBackgroundRes;
    private TextView mValue;

    protected abstract boolean deviceIsInstance(Device device);

    /**
     * Must be called before the view is made, since onCreateView reads these fields only once.
     */
    public void setValue(String name, String deviceUrl, int res) {
        mName = name;
        mDeviceUrl = deviceUrl;
        mRes = res;
    }

    /**
     * Without a call the background resource stays 0, which sets no image.
     */
    public void setSensorBackground(int res) {
        mBackgroundRes = res;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sensor, container, false);
        ((ImageView) view.findViewById(R.id.img_sensor_background)).setImageResource(mBackgroundRes);
        ((ImageView) view.findViewById(R.id.img_sensor_icon)).setImageResource(mRes);
        ((TextView) view.findViewById(R.id.txt_sensor_name)).setText(mName);
        mValue = view.findViewById(R.id.txt_sensor_value);
        // Draws the current value first, since the listener only reports later changes.
        showValue();
        DeviceManager.getInstance().registerListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters with the view, matching the registration in onCreateView, so no update
        // reaches a destroyed view.
        DeviceManager.getInstance().unregisterListener(this);
        super.onDestroyView();
    }

    /**
     * The sensor's measured state with its unit, e.g. "12000 lux" or "21.5 °C"; empty when the
     * device is not of this page's kind.
     */
    private void showValue() {
        Device device = DeviceManager.getInstance().getDeviceByUrl(mDeviceUrl);
        // An unknown URL gives no device, which fails the Sensor check and blanks the value.
        if (!(device instanceof Sensor) || !deviceIsInstance(device)) {
            mValue.setText("");
            return;
        }
        String state = ((Sensor) device).getHistoryState();
        // Any state name other than the two listed here is shown without a unit.
        String unit = state.equals("core:TemperatureState") ? " \u00B0C" : state.equals("core:LuminanceState") ? " lux" : "";
        mValue.setText(device.getValueForDeviceStateName(state) + unit);
    }

    @Override
    public void onDeviceStateChanged(@NonNull String deviceUrl, @NonNull List<DeviceState> deviceStates) {
        // Other devices' changes are ignored; mValue is null before the view is made.
        if (deviceUrl.equals(mDeviceUrl) && mValue != null) {
            showValue();
        }
    }

    /**
     * Other device events do not affect the shown value.
     */
    @Override
    public void onDeviceCreated(@NonNull String deviceUrl) {
    }

    @Override
    public void onDeviceUpdated(@NonNull String deviceUrl) {
    }

    @Override
    public void onDeviceRemoved(@NonNull String deviceUrl) {
    }

    @Override
    public void onDeviceAttributeChanged(@NonNull String deviceUrl, @NonNull List<DeviceAttribute> deviceAttributes) {
    }

    @Override
    public void onDeviceEvent(@NonNull List<String> deviceUrls) {
    }
}
