/*
 * Builds the list of alternative control types a device can be switched to, each with a label
 * string id and a state image, and hands it to a caller's listener. getAlternate registers a
 * one-shot listener with the device manager, then asks for the device's alternatives. When the
 * reply for that device arrives, it drops the device's current controllable and turns each
 * remaining name into an entry through getDeviceForControllable's fixed name table. The remaining
 * helpers build window metadata entries, image lookups and a two-string choice array.
 */
package com.lorvivik.connexoon.fragments.settings.rename;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.CyclicGeneric;
import com.drarefen.epos.listeners.AlternativeControllablesListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CPositionableWindowUno;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.utils.DateUtils;
import com.lorvivik.drarefen.interfaces.IResourceName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every member shown is static, so callers use the class without creating an instance.
 */
public class DeviceRenamHelper implements IResourceName {

    /**
     * The two labels returned together by getTwoChoiceOptionForEVB, in this order.
     */
    private static final String CHOICE_1 = "0°/+90°";
    private static final String CHOICE_2 = "-90°/+90°";

    /**
     * True for any non-null device that is not a CyclicGeneric instance, subclasses included; null
     * gives false.
     */
    public static boolean addCurrentTypeToList(final Device device) {
        return device != null && !(device instanceof CyclicGeneric);
    }

    /**
     * The list reaches the caller only through the listener, possibly later and on whatever thread
     * the device manager calls back on; the returned value is null on both paths.
     */
    public static List<AlternateControllable> getAlternate(final Device mDevice, final DeviceRenameHelperListener listener) {
        // With no device, the listener gets an empty list at once and no request is sent.
        if (mDevice == null) {
            listener.onAlternateControllablesReceived(Collections.<AlternateControllable>emptyList());
            return null;
        }

        // The listener is registered before the request below is sent, so a reply already has
        // somewhere to go when it arrives.
        DeviceManager.getInstance().registerAlternativeControllablesListener(new AlternativeControllablesListener() {
            @Override
            public void onAlternativeControllablesReceived(String deviceURL, List<String> controllables) {
                // The manager can report alternatives for any device; replies for other URLs are
                // ignored and the listener stays registered, waiting for this device's reply.
                if (!mDevice.getDeviceUrl().equalsIgnoreCase(deviceURL)) {
                    return;
                }

                // Sized for the worst case where no name is skipped.
                List<AlternateControllable> result = new ArrayList<AlternateControllable>(controllables.size());
                for (String controllableName : controllables) {
                    // The device's own controllable is left out, compared without case, so only
                    // real alternatives are offered.
                    if (controllableName.equalsIgnoreCase(mDevice.getControllable())) {
                        continue;
                    }

                    // A null here means an empty name or the cyclic standard receiver; other
                    // unknown names still produce an entry.
                    AlternateControllable alternateController = getDeviceForControllable(controllableName);
                    if (alternateController != null) {
                        result.add(alternateController);
                    }
                }
                listener.onAlternateControllablesReceived(result);
                // Removing itself after the first matching reply keeps the listener from firing
                // again on later requests for the same device.
                DeviceManager.getInstance().unregisterAlternativeControllablesListener(this);
            }
        });
        DeviceManager.getInstance().requestAlternativeControllables(mDevice.getDeviceUrl());
        return null;
    }

    /**
     * Maps a controllable name, matched without case, to its label string and state image. An
     * unmatched name still returns an entry with id -1 and a null image, because neither image
     * path below runs.
     */
    public static AlternateControllable getDeviceForControllable(final String controllableName) {

        if (TextUtils.isEmpty(controllableName)) {
            return null;
        }
        // Stays -1 when no branch below matches.
        int deviceModelStringId = -1;
        String resourceModelName = null;
        Bitmap stateImage = null;
        // gates with a pedestrian position use the "_100" image, the others the "_50" one
        boolean hasPedestrianPosition = false;
        EPOSDevicesStates.PortalStates state = EPOSDevicesStates.PortalStates.UNKNOWN;
        if (controllableName.equalsIgnoreCase("io:GateOpenerIOComponent")) {
            deviceModelStringId = R.string.core_common_js_uiclasses_gate_0;
            resourceModelName = "PositionableGateWithPedestrianPosition";
            hasPedestrianPosition = true;
        } else if (controllableName.equalsIgnoreCase("io:SlidingGateOpenerIOComponent")) {
            deviceModelStringId = R.string.core_common_js_uiclasses_gatesliding_0;
            resourceModelName = "PositionableSlidingGateWithPedestrianPosition";
            hasPedestrianPosition = true;
        } else if (controllableName.equalsIgnoreCase("io:SlidingDiscreteGateOpenerIOComponent")) {
            deviceModelStringId = R.string.core_common_js_uiclasses_gatesliding_0;
            resourceModelName = "SlidingDiscreteGateWithPedestrianPosition";
            hasPedestrianPosition = true;
        } else if (controllableName.equalsIgnoreCase("io:DiscreteGateOpenerIOComponent")) {
            deviceModelStringId = R.string.core_common_js_uiclasses_gate_0;
            resourceModelName = "DiscreteGateWithPedestrianPosition";
            hasPedestrianPosition = true;
        } else if (controllableName.equalsIgnoreCase("io:GarageOpenerIOComponent")) {
            deviceModelStringId = R.string.core_common_js_uiclasses_garagedoor_0;
            resourceModelName = "PositionableGarageDoor";
        } else if (controllableName.equalsIgnoreCase("io:DiscreteGarageOpenerWithPartialPositionIOComponent")) {
            deviceModelStringId = R.string.core_common_js_uiclasses_garagedoor_0;
            resourceModelName = "PositionableGarageDoorWithPartialPosition";
        } else if (controllableName.equalsIgnoreCase("io:SlidingDiscreteGarageOpenerWithPartialPositionIOComponent")) {
            deviceModelStringId = R.string.core_common_js_uiclasses_garagedoorsliding_0;
            resourceModelName = "PositionableSlidingGarageDoorWithPartialPosition";
        } else if (controllableName.equalsIgnoreCase("io:RollingDoorOpenerIOComponent")) {
            deviceModelStringId = R.string.core_common_js_uiclasses_garagedoor_0;
            resourceModelName = "PositionableGarageDoor";
        } else if (controllableName.equalsIgnoreCase("io:SlidingGarageOpenerIOComponent")) {
            deviceModelStringId = R.string.core_common_js_uiclasses_garagedoorsliding_0;
            resourceModelName = "PositionableSlidingGarageDoor";
        } else if (controllableName.equalsIgnoreCase("io:LockUnlockDoorLockWithUnknownPositionIOComponent")) {
            // Door locks load their image right away from a full resource name, so the
            // generated-name step at the end is skipped.
            deviceModelStringId = R.string.config_protocol_io_workflow_js_doorlock_lockunlockdoorlock;
            resourceModelName = "device_state_lockunlockdoorlockwithunknownposition_closed";
            stateImage = DeviceImageHelper.getBitmapForResourceName(resourceModelName);
        } else if (controllableName.equalsIgnoreCase("io:UnlockDoorLockWithUnknownPositionIOComponent")) {
            deviceModelStringId = R.string.config_protocol_io_workflow_js_doorlock_unlockdoorlock;
            resourceModelName = "device_state_lockunlockdoorlockwithunknownposition_closed";
            stateImage = DeviceImageHelper.getBitmapForResourceName(resourceModelName);
        } else if (controllableName.equalsIgnoreCase("io:CyclicStandardReceiverIOComponent")) {
            deviceModelStringId = R.string.core_common_js_uiclasses_generic_0;
            DeviceImageHelper.getBitmapForResourceId(R.drawable.device_state_cyclicgeneric);
            return null;
        } else if (controllableName.equalsIgnoreCase("io:CyclicGarageOpenerIOComponent")) {
            // Cyclic types load a drawable by id and leave the model name null, so the
            // name-building step below does not run for them.
            deviceModelStringId = R.string.core_common_js_uiclasses_garagedoor_0;
            resourceModelName = null;
            stateImage = DeviceImageHelper.getBitmapForResourceId(R.drawable.device_state_cyclicgaragedoor);
        } else if (controllableName.equalsIgnoreCase("io:CyclicSlidingGarageOpenerIOComponent")) {
            deviceModelStringId = R.string.core_common_js_uiclasses_garagedoorsliding_0;
            resourceModelName = null;
            stateImage = DeviceImageHelper.getBitmapForResourceId(R.drawable.device_state_cyclicslidinggarageopener);
        } else if (controllableName.equalsIgnoreCase("io:CyclicSlidingGateOpenerIOComponent")) {
            deviceModelStringId = R.string.core_common_js_uiclasses_gatesliding_0;
            resourceModelName = null;
            stateImage = DeviceImageHelper.getBitmapForResourceId(R.drawable.device_state_cyclicslidinggateopener);
        } else if (controllableName.equalsIgnoreCase("io:CyclicSwingingGateOpenerIOComponent")) {
            deviceModelStringId = R.string.core_common_js_uiclasses_gateswinging_0;
            resourceModelName = null;
            stateImage = DeviceImageHelper.getBitmapForResourceId(R.drawable.device_state_cyclicswinginggateopener);
        }

        // Runs only for branches that set a model name but no image. For example,
        // "io:GateOpenerIOComponent" yields
        // "device_state_positionablegatewithpedestrianposition_100", and
        // "io:GarageOpenerIOComponent" yields "device_state_positionablegaragedoor_50".
        if (null == stateImage && !TextUtils.isEmpty(resourceModelName)) {
            // Lowercasing uses the app's shared locale so the result matches the lowercase
            // resource names.
            String resourceName = "device_state_" + resourceModelName.toLowerCase(DateUtils.locale);
            if (hasPedestrianPosition) {
                resourceName += "_100";
            } else {
                resourceName += "_50";
            }
            stateImage = DeviceImageHelper.getBitmapForResourceName(resourceName);
        }
        return new AlternateControllable(controllableName, deviceModelStringId, stateImage);
    }

    /**
     * Builds the alternatives from the device's own associated list rather than asking the
     * manager. Unlike the reply handler, it compares names with exact case. It returns null when
     * the device or its list is null.
     */
    private static List<String> getAlternateControllables(final Device mDevice) {
        if (mDevice == null) {
            return null;
        }

        List<String> currentControllables = mDevice.getAssociatedControllables();
        if (currentControllables == null) {
            return null;
        }

        List<String> result = new ArrayList<String>(currentControllables.size());
        for (String controllable : currentControllables) {
            if (!controllable.equals(mDevice.getControllable())) {
                result.add(controllable);
            }
        }
        return result;
    }

    /**
     * Builds an image resource name from the lowercased controllable name plus a suffix. A portal
     * state picks the suffix when isResourceName is true; otherwise the current value does.
     */
    private static Bitmap getSwapImage(final String mAlternateControllableName,
                                       final boolean isResourceName,
                                       final int mCurrentValue,
                                       final EPOSDevicesStates.PortalStates state) {

        String resourceNameToFind = "device_state_" + mAlternateControllableName.toLowerCase(DateUtils.locale);

        if (isResourceName) {
            // Maps OPEN, PEDESTRIAN, CLOSE and UNKNOWN to "_0", "_pieton", "_100" and "_unknown";
            // any other state adds no suffix.
            switch (state) {

                case OPEN:
                    resourceNameToFind += "_0";
                    break;
                case PEDESTRIAN:
                    resourceNameToFind += "_pieton";
                    break;
                case CLOSE:
                    resourceNameToFind += "_100";
                    break;
                case UNKNOWN:
                    resourceNameToFind += "_unknown";
                    break;
            }
        } else {
            // A value of -1 is replaced by 50 before conversion, so an unset value is looked up as
            // the midpoint.
            resourceNameToFind += "_" + DeviceStateUtils.getValueForDeviceStateValue(mCurrentValue == -1 ? 50 : mCurrentValue);
        }

        return DeviceImageHelper.getBitmapForResourceName(resourceNameToFind);

    }

    /**
     * Callback used by getAlternate; it receives an empty list for a null device, or the filtered
     * entries for the matching reply.
     */
    public interface DeviceRenameHelperListener {
        public void onAlternateControllablesReceived(List<AlternateControllable> controllables);
    }

    /**
     * The sliding entry uses a literal label string, while the default entry below uses a string
     * resource id, so the two use different AlternateMetaData constructor forms.
     */
    private static AlternateMetaData getSlidingAlternate() {
        return new AlternateMetaData(CPositionableWindowUno.getMetadataForSlidingType(), "Sliding window", DeviceImageHelper.getBitmap(R.drawable.device_state_positionablewindowuno_sliding));
    }

    private static AlternateMetaData getDefaultAlternate() {
        return new AlternateMetaData(CPositionableWindowUno.getMetadataForDefaultType(), R.string.core_common_js_uiclasses_window_0, DeviceImageHelper.getBitmap(R.drawable.device_state_positionablewindowuno_unknown));
    }

    /**
     * Returns a new array on each call, so a caller that changes it does not affect later calls.
     */
    public static String[] getTwoChoiceOptionForEVB() {
        return new String[]{CHOICE_1, CHOICE_2};
    }
}
