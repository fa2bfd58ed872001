/*
 * Extends the base house screen with terrace-specific behaviour: it fixes the splash screen and
 * portrait orientation, and it ties the TerraceAmbianceManager and CameraImageManager singletons
 * to the activity lifecycle. It also forwards successful activity results to whichever fragment
 * sits in content_frame, and it leaves for the login or splash screen on logout or session expiry.
 * Push setup runs through a chain of asynchronous steps: fetch the Firebase token, then make sure
 * a device UDID is stored for the current user name (possibly recovered from existing
 * subscriptions), then subscribe. Finally, duplicate subscriptions that share the same UDID are
 * resolved.
 */
package com.lorvivik.connexoon_terrace.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.drarefen.epos.listeners.NotificationManagerListener;
import com.drarefen.epos.manager.NotificationManager;
import com.drarefen.epos.models.PushSubscribedDevice;
import com.drarefen.epos.utils.StringUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.activities.ConnexoonHouseActivity;
import com.lorvivik.connexoon.activities.ConnexoonSynchroActivity;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.helper.FcmHelper;
import com.lorvivik.connexoon.helper.GeneralHelper;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon_terrace.R;
import com.lorvivik.connexoon_terrace.camera.CameraImageManager;
import com.lorvivik.connexoon_terrace.camera.modified.CameraFragmentModified;
import com.lorvivik.connexoon_terrace.fragments.HomeFragment;
import com.lorvivik.connexoon_terrace.fragments.ParametersFragment;
import com.lorvivik.connexoon_terrace.helper.AmbianceHelper;
import com.lorvivik.connexoon_terrace.manager.TerraceAmbianceManager;

import java.util.ArrayList;
import java.util.List;

public class HouseActivity extends ConnexoonHouseActivity {

    /**
     * Request codes for camera and crop results; onActivityResult forwards every successful result
     * whatever its code, so these values only matter to the receiving fragment.
     */
    public static final int REQUEST_CODE_CAMERA = 101;
    public static final int REQUEST_CODE_CROP = 102;
    public static String TAG = "HouseActivity";
    private int PLAY_SERVICES_RESOLUTION_REQUEST = 111;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so any use of mSplashActivity inside the base class's own
        // onCreate happens before this value is set.
        mSplashActivity = SplashActivity.class;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //comment : Clear ambiance manager when there is no logged user
        if (ConfigManager.getInstance().getUserName() == null)
        {
            // With no user name, ambiance state left from an earlier session is dropped; onResume
            // initializes it again only once a user name exists.
            TerraceAmbianceManager.getInstance().clear();
        }
    }

    @Override
    public void fromFirstFragment()
    {
        super.fromFirstFragment();
        AmbianceHelper.resetUserName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results other than RESULT_OK, including cancellations, are dropped and never reach the
        // fragment.
        if (resultCode == RESULT_OK)
        {
            // When the result carries no data, the activity's own launch intent is passed instead,
            // so the fragment receives a non-null Intent in either case.
            Intent callIntent = getIntent();
            if (data != null)
            {
                callIntent = data;
            }
            // The result goes to the fragment currently shown in content_frame, with the original
            // request and result codes unchanged.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            currentFragment.onActivityResult(requestCode, resultCode, callIntent);
        }
    }

    @Override
    protected Fragment getHomeFragment()
    {
        final HomeFragment homeFragment = new HomeFragment();
        // The header logo is swapped each time the home fragment is built; the null check covers
        // layouts that do not contain imageViewLogo.
        ImageView imageView = findViewById(R.id.imageViewLogo);
        if (imageView != null)
        {
            imageView.setImageResource(R.drawable.icon_terrace_menu_header);
        }
        return homeFragment;
    }

    @Override
    protected void onLogOut()
    {
        super.onLogOut();
        // Cached camera images are dropped before the activity finishes, and the login screen then
        // replaces this one.
        CameraImageManager.getInstance().clear();
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void sessionExpired()
    {
        // The inherited flag is set before calling super, so a repeated or re-entrant expiry call
        // on this instance returns at once instead of starting the splash screen twice.
        if (sessionExpiredStarted)
        {
            return;
        }
        sessionExpiredStarted = true;
        super.sessionExpired();
        finish();
        Intent splashActivityIntent = new Intent(this, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task, so the splash screen becomes its
        // only activity and Back cannot return here.
        splashActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(splashActivityIntent);
    }

    @Override
    protected void onDestroy()
    {
        //comment : clear camera images and ambiance manager at each destroy
        CameraImageManager.getInstance().clear();
        // Cleared before super.onDestroy; with the check in onResume, each new instance with a
        // logged user rebuilds the ambiance state.
        TerraceAmbianceManager.getInstance().clear();
        super.onDestroy();
    }

    @Override
    public void initPushNotification()
    {
        registerPush();
    }

    @Override
    protected void onResume()
    {
        // Lazy initialization runs before super.onResume, only when a user name is known and the
        // manager is not already initialised, so repeated resumes do not initialize twice.
        if ((ConfigManager.getInstance().getUserName() != null) && (!TerraceAmbianceManager.getInstance().isInitialised()))
        {
            TerraceAmbianceManager.getInstance().initialize();
        }
        super.onResume();
    }

    private void registerPush()
    {
        // Fetching the token is asynchronous; everything after it, including the device
        // registration, runs later in this completion callback.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>()
        {
            @Override
            public void onComplete(@NonNull Task<String> task)
            {
                // A failed token fetch is only logged; no registration is attempted and there is
                // no retry here.
                if (!task.isSuccessful())
                {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }

                // Get new token
                String token = task.getResult();
                // Registration starts its own asynchronous requests, so the preference flag read
                // below reflects an earlier state and only chooses which message is logged.
                checkIfAlreadyRegisteredAndRegister(token);

                // Check whether the token was sent to the server or not
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(HouseActivity.this);
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServerConnexoonTerrace", false);
                if (sentToken)
                {
                    Log.d(TAG, " success :");
                }
                else
                {
                    Log.d(TAG, " error :");
                }
            }
        });
    }

    @Override
    public Intent getSplashActivityIntent()
    {
        return new Intent(this, SplashActivity.class);
    }

    private void loadCameraFragment()
    {
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new CameraFragmentModified()).commit();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (Connexoon.isExpired)
        {

        }
    }

    @Override
    protected Fragment getParameterFragment()
    {
        return new ParametersFragment();
    }

    private void sendRegistrationToServer(String token)
    {
        // The UDID is stored per user name; when none exists, a new one is generated and saved so
        // later registrations for the same user reuse it.
        String deviceUDID = LocalPreferenceManager.getInstance().getDeviceUDID(ConfigManager.getInstance().getUserName());
        if (TextUtils.isEmpty(deviceUDID))
        {
            deviceUDID = NotificationManager.getInstance().getUniqueDeviceId();
            LocalPreferenceManager.getInstance().setDeviceUDID(deviceUDID, ConfigManager.getInstance().getUserName());
        }

        // The provider is set before subscribing; the same values are used in
        // checkIfAlreadyRegisteredAndRegister.
        NotificationManager.getInstance().setApplicationProvider("connexoonTerrace",
                "connexoonTerraceFCM");

        String deviceName = getDeviceName();
        String deviceModel = GeneralHelper.getDeviceModelName();
        // The API level is sent as a decimal string, e.g. SDK_INT 33 becomes "33".
        String osVersion = "" + Build.VERSION.SDK_INT;
        NotificationManager.getInstance().subscribeFcmNotificationForBundleId(getApplication().getPackageName(),
                deviceUDID,
                deviceName,
                deviceModel,
                osVersion,
                token,
                new NotificationManagerListener()
                {
                    @Override
                    public void onSubscribedDevicesEvent(ArrayList<PushSubscribedDevice> pushSubscribedDevices)
                    {
                        // The subscription reply lists the devices known to the server; only
                        // entries whose UDID equals the one stored for the current user are kept.
                        List<PushSubscribedDevice> sameUDIDDevices = FcmHelper.getInstance().getSameUuidDevices(
                                LocalPreferenceManager.getInstance().getDeviceUDID(ConfigManager.getInstance().getUserName()),
                                pushSubscribedDevices);
                        // Acts only when more than one subscription shares the UDID. Example: with
                        // two matching entries, at least one FCM device and a non-empty list of
                        // affected triggers, the synchro screen opens; otherwise every id returned
                        // by getDeviceIdsToRemove is deleted.
                        if (sameUDIDDevices.size() > 1)
                        {
                            if (FcmHelper.getInstance().isAtleastOneFcmDevicePresent(sameUDIDDevices) && (FcmHelper.getInstance().getTriggersAffected() != null && FcmHelper.getInstance().getTriggersAffected().size() > 0))
                            {
                                Intent synchroIntent = new Intent(HouseActivity.this, ConnexoonSynchroActivity.class);
                                startActivity(synchroIntent);
                            }
                            else
                            {
                                List<String> deviceIdsToDelete = FcmHelper.getInstance().getDeviceIdsToRemove();
                                // A null list means nothing is deleted.
                                if (deviceIdsToDelete != null)
                                {
                                    for (String deviceId : deviceIdsToDelete)
                                    {
                                        NotificationManager.getInstance().deleteSubscribedDevice(deviceId);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onSubscribedDevicesError(String s)
                    {

                    }
                });
    }

    private void checkIfAlreadyRegisteredAndRegister(final String token)
    {
        // Without a user name nothing is registered, because the UDID is stored under that name.
        if (TextUtils.isEmpty(ConfigManager.getInstance().getUserName()))
        {
            return;
        }

        // A stored UDID allows subscribing directly; otherwise the existing subscriptions are
        // queried first to try to recover one.
        if (!StringUtils.isEmpty(LocalPreferenceManager.getInstance().getDeviceUDID(ConfigManager.getInstance().getUserName())))
        {
            sendRegistrationToServer(token);
        }
        else
        {
            NotificationManager.getInstance().setApplicationProvider("connexoonTerrace",
                    "connexoonTerraceFCM");


            NotificationManager.getInstance().getSubscribedDevicesForBundleId("connexoonTerrace",
                    "connexoonTerraceFCM", new NotificationManagerListener()
                    {
                        @Override
                        public void onSubscribedDevicesEvent(ArrayList<PushSubscribedDevice> subscribedDevices)
                        {
                            // A device matches only when both its name and its model are non-empty
                            // and equal, ignoring case, to this phone's Bluetooth name and model;
                            // e.g. a saved device "My Phone" matches a local name "my phone" if
                            // the models also agree.
                            if (subscribedDevices != null && subscribedDevices.size() > 0)
                            {
                                List<PushSubscribedDevice> matchingDevice = new ArrayList<>(
                                        subscribedDevices.size());
                                String deviceName = getDeviceName();

                                for (PushSubscribedDevice device : subscribedDevices)
                                {
                                    if (!StringUtils.isEmpty(device.getName())
                                            && device.getName().equalsIgnoreCase(deviceName))
                                        if (!StringUtils.isEmpty(device.getModel())
                                                && device.getModel().equalsIgnoreCase(
                                                GeneralHelper.getDeviceModelName()))
                                        {
                                            matchingDevice.add(device);
                                        }
                                }
                                // When several devices match, the first one's UDID is kept; with
                                // no match nothing is stored, and sendRegistrationToServer
                                // generates a new UDID.
                                if (matchingDevice.size() != 0)
                                {
                                    LocalPreferenceManager.getInstance().setDeviceUDID(matchingDevice.get(0).getUdid(), ConfigManager.getInstance().getUserName());
                                }
                            }

                            // Runs whether or not a match was found, so the subscription proceeds
                            // in both cases.
                            sendRegistrationToServer(token);
                        }

                        @Override
                        public void onSubscribedDevicesError(String s)
                        {

                        }
                    });
        }
    }

    private String getDeviceName()
    {
        // Fallback name used when reading the Bluetooth name throws; on devices without Bluetooth,
        // getDefaultAdapter returns null and the resulting exception is caught here.
        String deviceName = "android phone";
        try
        {
            deviceName = BluetoothAdapter.getDefaultAdapter().getName();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return deviceName;
    }

}
