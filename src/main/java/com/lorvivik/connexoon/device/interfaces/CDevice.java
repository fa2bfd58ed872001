package com.lorvivik.connexoon.device.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.models.Action;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * What the app shows and runs for a device: its image, its control view, its actions and their names.
 * Implemented by the app's device classes, which are also EPOS devices.
 */
public interface CDevice {

    /** The device colours (ARGB). */
    int LORVIVIK_GREEN = 0xFF43A047;
    int LORVIVIK_ORANGE = 0xFFF57C00;

    /** Runs what the control view shows. */
    void update(DeviceView deviceView);

    CDeviceDataSource getDeviceDataSource();

    int getResourceColorId();

    boolean isInCalendarDay();

    boolean isInActionGroup();

    boolean isActionPresentForSteerType(Action action, SteerType steerType);

    View getControlViewForAction(Context context, Action action, SteerType steerType);

    /** A string resource to warn about the device, or -1. */
    int getWarningTextId();

    String getActionName(Action action, boolean shouldIncludeDeviceName);

    Bitmap createImageToShow();

    /** The image of the state that the action gives, or of the current state when it is null. */
    Bitmap createImageToShowForAction(Action action);

    /** An action that puts the device back in its current state. */
    Action getCurrentAction();
}
