/*
 * Sets up the application process at start. It first resets shared state, then fills the Connexoon
 * static fields with this app's name, package, type, box type, colours and ambiance helper. It
 * then initialises the EPOS layer, Firebase, the migration config, the InitManager mask and the
 * SSO API key source, and last records the default scenario icons. The Connexoon statics set here
 * are read by the shared com.lorvivik.connexoon code, such as the widget manager.
 */
package com.lorvivik.connexoon_terrace;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.drarefen.epos.manager.InitManager;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.ConnexoonDeviceComparator;
import com.lorvivik.connexoon.manager.FeaturesManagerConnexoonManager;
import com.lorvivik.connexoon.migration.TaHomaMigrationManager;
import com.lorvivik.connexoon.sso.SSOLoginManager;
import com.lorvivik.connexoon_terrace.helper.AmbianceHelper;
import com.lorvivik.connexoon_terrace.manager.ConnexoonMusicManager;
import com.lorvivik.connexoon_terrace.manager.SSOManagerHelper;

import java.util.ArrayList;
import java.util.List;

public class ConnexoonT extends MultiDexApplication {
  public static final String APP_NAME = "ConnexoonTerrace";
  public static String TAG = "ConnexoonT";
  /**
   * Filled only in onCreate, with twenty entries for the initial capacity of twenty. The order of
   * the adds fixes each icon's index, from 0 for rain to 19 for the fourth numbered icon.
   */
  public static final List<Integer> ScenarioDefaultIconsRes = new ArrayList<>(20);

  public static Context CONTEXT;

  @Override
  public void onCreate() {
    super.onCreate();

    // Clearing runs before any field is set, so values from before the reset can't override this
    // setup.
    Connexoon.clear();
    clearManagers();

    Log.i(TAG, "OnCreateApplication");
    // The application context is used because it lives as long as the process, unlike an activity.
    // The next lines read CONTEXT, so this assignment must come first.
    CONTEXT = getApplicationContext();
    Connexoon.CONTEXT = CONTEXT;
    Connexoon.APP_NAME = CONTEXT.getString(R.string.connexoon_app_name_terrace);
    Connexoon.PACKAGE_NAME = getPackageName();
    Connexoon.APP_TYPE = Connexoon.Type.TERRACE;
    Connexoon.BOX_TYPE = FeaturesManagerConnexoonManager.ConnexoonBoxType.ConnexoonBoxTypeTerrace;
    Connexoon.SCENARIO_TAG = TAG;

    Connexoon.APP_COLOR = Connexoon.getColor(CONTEXT, R.color.connexoon_terrace_appcolor);
    Connexoon.APP_COLOR_LIGHT =
        Connexoon.getColor(CONTEXT, R.color.connexoon_terrace_appcolor_light);

    Connexoon.AMBIANCE_HELPER = new AmbianceHelper();

    Initialiser.INSTANCE.initEpos(getApplicationContext(), false, new ConnexoonDeviceComparator());
    // Firebase is initialised before the migration manager receives
    // TFirebaseRemoteConfig.INSTANCE, since Firebase services need the default app to exist.
    FirebaseApp.initializeApp(this);
    TaHomaMigrationManager.INSTANCE.initConfig(TFirebaseRemoteConfig.INSTANCE);


    //init only specific inits in app
    long InitMask = InitManager.AppInitMask.EndUser.getId() |
        InitManager.AppInitMask.Setup.getId() | InitManager.AppInitMask.ActionGroup.getId() |
        InitManager.AppInitMask.History.getId() |
        InitManager.AppInitMask.ScheduledActionGroup.getId() |
        InitManager.AppInitMask.Trigger.getId() | InitManager.AppInitMask.UserPreferences.getId() |
        InitManager.AppInitMask.InteractiveNotification.getId() |
        InitManager.AppInitMask.InteractiveNotificationHistory.getId() |
        InitManager.AppInitMask.SetupOption.getId() | InitManager.AppInitMask.SetupQuota.getId() |
        InitManager.AppInitMask.ConditionGroup.getId() |
        InitManager.AppInitMask.PartnerOffers.getId() | InitManager.AppInitMask.Gateways.getId() |
        InitManager.AppInitMask.GatewayVersion.getId() |
        InitManager.AppInitMask.DawnTime.getId() | InitManager.AppInitMask.DuskTime.getId();

    // The ids are ORed into one long, and the shared InitManager gets that mask. Any init kind not
    // in the OR is left out of the bits.
    InitManager.getInstance().setInitMask(InitMask);


    // Registers SSOManagerHelper as the object the SSO login manager asks for its API key.
    SSOLoginManager.Companion.setApiKeyDelegate(SSOManagerHelper.INSTANCE);

    // This add is index 0 of the list.
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_rain);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_candle);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_tea);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_party);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_storm);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_cheer);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_birthday);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_sunbathe);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_radio);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_coktail);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_barbecue);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_read);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_newspaper);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_play);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_diner);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_cardgame);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_1);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_2);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_3);
    ScenarioDefaultIconsRes.add(R.drawable.sl_icon_scenario_4);
  }

  /**
   * Static, so code without the application instance can ask the music manager to initialise
   * again.
   */
  public static void syncSongs()
  {
    ConnexoonMusicManager.getInstance().initialize();
  }

  /**
   * Called at the start of onCreate, so the music manager is reset before the new setup runs.
   */
  public static void clearManagers()
  {
    ConnexoonMusicManager.getInstance().clear();
  }

}
