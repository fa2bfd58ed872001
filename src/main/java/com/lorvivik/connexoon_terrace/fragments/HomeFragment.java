/*
 * Builds the home pager: an ambiance page and a music page always, plus a light page and a
 * temperature page when a matching sensor is found. initialize scans the devices once, keeping the
 * first valid luminance sensor and the first valid temperature sensor. It then fills three lists
 * in step, so page i pairs with menu icon i and active icon i. The remaining methods pass scenario
 * and condition events from the ambiance page to the base class display methods.
 */
package com.lorvivik.connexoon_terrace.fragments;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.LuminanceSensor;
import com.drarefen.epos.device.overkiz.TemperatureSensor;
import com.drarefen.epos.manager.DeviceManager;
import com.lorvivik.connexoon.fragments.ConnexoonAmbianceFragment;
import com.lorvivik.connexoon.fragments.ConnexoonHomeFragment;
import com.lorvivik.connexoon.fragments.ConnexoonPagerFragment;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.connexoon_terrace.R;

import java.util.ArrayList;
import java.util.List;

/**
 * lightSensorUrl receives the light sensor's device URL and temperatureSensorUrl the temperature
 * sensor's; each is null when that sensor is absent.
 */
public class HomeFragment extends ConnexoonHomeFragment implements ConnexoonAmbianceFragment.AmbianceFragmentListener
{
    /**
     * First valid LuminanceSensor found by initialize, or null if none is found.
     */
    private Device mLightSensor = null;
    private Device mTemperatureSensor = null;

    @Override
    protected void initialize()
    {
        String lightSensorUrl = null;
        String temperatureSensorUrl = null;
        boolean lightSensor = false;
        boolean tempSensor = false;

        List<Device> devices = DeviceManager.getInstance().getDevices();
        if (devices != null)
        {
            for (Device device : devices)
            {
                if (device instanceof Sensor)
                {
                    // Sensors that LocalDeviceManager rejects are skipped, so no page is built
                    // from them.
                    if (!LocalDeviceManager.getInstance().isValidSensorToAdd((Sensor) device))
                    {
                        continue;
                    }

                    // A device already matched as a light sensor is not tested as a temperature
                    // sensor, and each kind keeps only its first match.
                    if (!lightSensor && device instanceof LuminanceSensor)
                    {
                        lightSensor = true;
                        mLightSensor = device;
                    }
                    else if (!tempSensor && device instanceof TemperatureSensor)
                    {
                        tempSensor = true;
                        mTemperatureSensor = device;
                    }

                    // Stops scanning once both kinds are found; when one is missing, every device
                    // is checked.
                    if (lightSensor && tempSensor)
                    {
                        // we leave the loop, we have both sensors
                        break;
                    }
                }
            }
        }
        if (lightSensor)
        {
            lightSensorUrl = mLightSensor.getDeviceUrl();
        }
        if (tempSensor)
        {
            temperatureSensorUrl = mTemperatureSensor.getDeviceUrl();
        }

        String lightName = getStringFromRes(R.string.connexoon_protection_sun);
        String temperatureName = getStringFromRes(R.string.connexoon_protection_thermic);

        // The capacity equals the page count: 4 with both sensors and 2 with none.
        int size = 2 + (lightSensor ? 1 : 0) + (tempSensor ? 1 : 0);
        List<ConnexoonPagerFragment> pagerFragmentList = new ArrayList<>(size);
        List<Integer> menuList = new ArrayList<>(size);
        List<Integer> menuListActive = new ArrayList<>(size);

        // The order of these blocks is the page order. The three add calls in each block must stay
        // together so the lists stay aligned.
        pagerFragmentList.add(AmbianceFragment.newInstance(this));
        menuList.add(R.drawable.sl_icon_home);
        menuListActive.add(R.drawable.sl_icon_home_on);

        pagerFragmentList.add(new MusicFragment());
        menuList.add(R.drawable.sl_icon_menu_terrace_music);
        menuListActive.add(R.drawable.sl_icon_menu_terrace_music_on);

        if (lightSensor)
        {
            pagerFragmentList.add(LightFragment.newInstance(lightName, lightSensorUrl, R.drawable.sl_icon_proctection_comfort_terrace));
            menuList.add(R.drawable.sl_icon_menu_terrace_comfort);
            menuListActive.add(R.drawable.sl_icon_menu_terrace_comfort_on);
        }
        if (tempSensor)
        {
            pagerFragmentList.add(TemperatureFragment.newInstance(temperatureName, temperatureSensorUrl, R.drawable.sl_icon_protection_temperature_terrace));
            menuList.add(R.drawable.icon_sensor_temperature_off);
            menuListActive.add(R.drawable.icon_sensor_temperature_on);
        }
        setPagerFragments(pagerFragmentList);
        setMenuIcons(menuList);
        setMenuIconsActive(menuListActive);
    }

    @Override
    public void onScenarioClicked(int position)
    {
    }

    @Override
    public void onScenarioClicked(String oid)
    {
        showLaunchScenarioFrame(oid);
    }

    @Override
    public void onHomeEvaluate(boolean evaluating)
    {
        // Passing false does not hide the progress; only true shows it.
        if (evaluating)
        {
            showConditionGroupEvaluationProgress(true);
        }
    }

    @Override
    public void onConEvaluationSuccess(String oid)
    {
        showConditionFrame(true, oid);
    }

    @Override
    public void onConEvaluationFailed(List<String> deviceUrls, String oid)
    {
        // The failure frame is shown before the failing device URLs are handed over.
        showConditionFrame(false, oid);
        setFailureDevices(deviceUrls);
    }
}
