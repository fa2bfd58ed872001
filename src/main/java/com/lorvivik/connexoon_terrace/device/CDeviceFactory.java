/*
 * Turns a device's JSON description into a Device by loading a class named after the widget and
 * calling its JSONObject constructor. One kind of screen is filtered out first, so the method can
 * return null as well as a device, and callers must handle both.
 */
package com.lorvivik.connexoon_terrace.device;

import android.util.Log;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceFactory;
import com.drarefen.epos.extension.device.DeviceParser;
import com.lorvivik.connexoon.alldevices.CPositionableScreen;

import org.json.JSONObject;

import java.lang.reflect.Constructor;

public class CDeviceFactory extends DeviceFactory
{
    private String TAG = CDeviceFactory.class.getSimpleName();

    /* (non-Javadoc)
     * @see com.drarefen.epos.device.DeviceFactory#getDevice(org.json.JSONObject)
     */
    @Override
    public Device getDevice(final JSONObject json) throws Exception
    {
        if (json == null)
        {
            // Throwing an exception as we won't be able to do anything
            throw new IllegalArgumentException("json objects should not be null");
        }

        Log.d(TAG, "into device factory JSON");

        // Name of the widget
        String className = DeviceParser.parseWidgetName(json);

        //patch pour cacher le volet roulant de la terrace
        //###################################################
        if (className.equals("PositionableScreen"))
        {
            // optString gives an empty string rather than null when the key is missing, so the
            // check below always receives a string.
            String controllableName = json.optString("controllableName");
            if (CPositionableScreen.IsInteriorBlindSonesse40(controllableName))
            {
                Log.d(TAG, "PositionableScreen Sonesse 40 hidden for terrace");
                return null;
            }
        }
        //###################################################

        Class<?> deviceClass = Class.forName("com.lorvivik.connexoon_terrace.device.terrace." + "T" + className);
        Constructor<?> deviceConstructor = deviceClass.getConstructor(JSONObject.class);
        return (Device) deviceConstructor.newInstance(json);
    }
}
