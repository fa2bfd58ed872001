package com.lorvivik.connexoon_terrace.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.drarefen.epos.extensionOperation.ExtensionActionGroupOperation;
import com.drarefen.epos.manager.ExtensionManager;
import com.drarefen.epos.utils.StringUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.helper.ActionGroupImageHelper;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.widgets.ConnexoonWidgetManager;
import com.lorvivik.connexoon.widgets.WidgetConfig;
import com.lorvivik.connexoon.widgets.WidgetGroup;
import com.lorvivik.connexoon_terrace.R;
import com.lorvivik.connexoon_terrace.activities.SplashActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * App Widget Provider.
 */
public class AppAmbianceWidgetProvider extends AppWidgetProvider {
    public static final String APP_WIDGET_ACTION_REFRESH = "action_refresh";
    public static final String APP_WIDGET_ACTION_PLAY = "action_play";
    public static final String APP_WIDGET_ACTION_PLAY_1 = "action_play_1";
    public static final String APP_WIDGET_ACTION_PLAY_2 = "action_play_2";
    public static final String APP_WIDGET_ACTION_PLAY_3 = "action_play_3";
    public static final String APP_WIDGET_ACTION_PLAY_4 = "action_play_4";
    public static final String APP_WIDGET_ACTION_ADD = "action_add";
    public static final String APP_WIDGET_ACTION_STOP = "action_stop";

    /**
     * Indexed by the 1-based slot position, so positions 1 to 4 map to PLAY_1 to PLAY_4. Entry 0
     * is never reached by the four slots and matches no ActionType.
     */
    public static final String[] APP_WIDGET_ACTIONS = new String[] {
            APP_WIDGET_ACTION_PLAY, APP_WIDGET_ACTION_PLAY_1, APP_WIDGET_ACTION_PLAY_2, APP_WIDGET_ACTION_PLAY_3, APP_WIDGET_ACTION_PLAY_4
    };

    public static final String EXTRA_ITEM = "com.lorvivik.connexoon_terrace.widgets.AppAmbianceWidgetProvider.EXTRA_ITEM";
    public static final String EXTRA_POSITION = "com.lorvivik.connexoon_terrace.widgets.AppAmbianceWidgetProvider.EXTRA_POSITION";

    /**
     * Refresh widget.
     *
     * @param context          the context
     * @param appWidgetManager the app widget manager
     * @param appWidgetIds     the app widget ids
     */
    @Override public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                                   int[] appWidgetIds) {
        log(context, "update called");

        // Every widget instance gets the same content, built from the stored group for the current
        // login.
        for (int widgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_ambiance_layout);

            // set images
            WidgetGroup group = getWidgetGroup();
            // Stays null when no group is stored. Every slot then gets the open-app intent instead
            // of a play broadcast.
            List<WidgetConfig> configs = null;
            if (group != null) {
                configs = group.getWidgets();
            }
            List<ActionGroupImageHelper.WidgetActionGroup> widgetActionGroups =
                    ActionGroupImageHelper.assignImagesForActionGroup(Connexoon.Type.TERRACE, false, configs);

            setImages(R.id.widget_iv_1, 1, remoteViews, context, widgetActionGroups);
            setImages(R.id.widget_iv_2, 2, remoteViews, context, widgetActionGroups);
            setImages(R.id.widget_iv_3, 3, remoteViews, context, widgetActionGroups);
            setImages(R.id.widget_iv_4, 4, remoteViews, context, widgetActionGroups);

            // set on click click pending intents for play widgets
            remoteViews.setOnClickPendingIntent(R.id.widget_iv_1, getPendingIntentForPosition(getWidgetConfigForPosition(configs, 1), 1, context));
            remoteViews.setOnClickPendingIntent(R.id.widget_iv_2, getPendingIntentForPosition(getWidgetConfigForPosition(configs, 2), 2, context));
            remoteViews.setOnClickPendingIntent(R.id.widget_iv_3, getPendingIntentForPosition(getWidgetConfigForPosition(configs, 3), 3, context));
            remoteViews.setOnClickPendingIntent(R.id.widget_iv_4, getPendingIntentForPosition(getWidgetConfigForPosition(configs, 4), 4, context));
            remoteViews.setOnClickPendingIntent(R.id.widget_iv_stop, getStopPendingIntent(context));

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    @Override public void onReceive(Context context, Intent intent) {
        // Lets the base class route the standard widget broadcasts to onUpdate and the other
        // callbacks. Those actions resolve to unknown below and have no further effect.
        super.onReceive(context, intent);
        if (intent.getAction() == null) {
            return;
        }

        // check if online
        if (!Connexoon.isOnline()) {
            // While offline, every action is dropped, after a short notice for the widget's own
            // actions (stop included) but not for the standard widget broadcasts.
            if (ActionType.fromString(intent.getAction()) != ActionType.unknown) {
                Toast.makeText(context, context.getResources().getString(com.lorvivik.connexoon.R.string.cantconnectkey), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        String item = intent.getStringExtra(EXTRA_ITEM);
        // Defaults to 0 when absent; the position is only logged.
        int position = intent.getIntExtra(EXTRA_POSITION, 0);
        log(context, "position " + position + "\nextra " + item);

        // get the action to fire
        ActionType type = ActionType.fromString(intent.getAction());
        // Matching ignores case. Unrecognised actions, including plain action_play and the
        // standard widget broadcasts, become unknown and do nothing.
        switch (type) {
            case play1:
            case play2:
            case play3:
            case play4:
                runActionGroupForConfig(item, context);
                break;
            case stop:
                log(context, "stop");
                // Null means no server is selected, so nothing is stopped.
                String[] credentials = initializeExtensionManager();
                if (credentials == null) {
                    break;
                }

                // stop groups
                ExtensionActionGroupOperation.getInstance().stopAllCurrentExecution(credentials[0], credentials[1]);
                break;
            case refresh:
                log(context, "refresh");
                break;
        }
    }

    /**
     * Points the extension manager at the selected server and returns {login, password}. Returns
     * null when no server is selected.
     */
    private String[] initializeExtensionManager() {
        String server = LocalPreferenceManager.getInstance().getSelectedServer();
        if (server == null) {
            return null;
        }

        ExtensionManager.getInstance().setEposServer(server);

        String login = LocalPreferenceManager.getInstance().getCrypte("lqdoqsginConx");
        String password = LocalPreferenceManager.getInstance().getCrypte("paswxswokqrdConx");

        return new String[] { login, password };
    }

    private void runActionGroupForConfig(String item, Context context) {
        // The extra holds the slot's config as JSON. Empty or unparsable input is dropped without
        // a message.
        if (StringUtils.isEmpty(item)) {
            return;
        }


        String oid = null;
        String label = null;

        try {
            WidgetConfig config = new WidgetConfig(new JSONObject(item));
            oid = config.getOid();
            label = config.getLabel();

        } catch (Exception ex) {
            return;
        }

        // The server must be set here, before the launch call below uses the extension manager.
        String [] credentials = initializeExtensionManager();
        if (credentials == null) {
            return;
        }

        if (StringUtils.isEmpty(oid)) {
            return;
        }

        // launch group
        ExtensionManager.getInstance().connectWithLoginAndLaunchActionGroup(credentials[0], credentials[1], oid);
        // The toast follows the launch call and appears only when a label exists. Every {name} in
        // the text is replaced by the label.
        if (!StringUtils.isEmpty(label)) {
            String msg = context.getResources().getString(R.string.connexoon_scenario_launched);
            msg = msg.replace("{name}", label);

            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gets widget group;
     *
     * @return widget group
     */
    public WidgetGroup getWidgetGroup() {
        // Widget groups are stored per user login, so the group shown follows the account whose
        // login is stored.
        String userLogin = LocalPreferenceManager.getInstance().getCrypte("lqdoqsginConx");
        return ConnexoonWidgetManager.getInstance().getConfigFromMemory(userLogin);
    }

    /**
     * Get widget configuration for position
     *
     * @param configs  the configs
     * @param position the config position
     * @return the config widget configuration for position
     */
    public WidgetConfig getWidgetConfigForPosition(List<WidgetConfig> configs, int position) {
        // Position is 1-based. With two configs, position 3 checks 2 > 2 and returns null.
        if (configs != null && configs.size() > position - 1) {
            return configs.get(position - 1);
        } else {
            return null;
        }
    }

    /**
     * Set images to a widget
     *
     * @param id                   the image view id
     * @param position             the widget position
     * @param remoteViews          the remote views
     * @param context              the context
     * @param widgetActionGroups the widget widgetActionGroups
     */
    public void setImages(int id, int position, RemoteViews remoteViews, Context context, List<ActionGroupImageHelper.WidgetActionGroup> widgetActionGroups) {
        // if there are less widget configurations use the default icons
        if (widgetActionGroups == null || widgetActionGroups.size() < position) {
            remoteViews.setImageViewResource(id, R.drawable.sl_icon_scenario_more);
            return;
        }

        // load the image from its uri
        ActionGroupImageHelper.WidgetActionGroup data = widgetActionGroups.get(position - 1);
        // Priority is the uri thumbnail, then the bundled resource, then the default icon; -1
        // marks no resource. A uri whose thumbnail fails to load shows the ambiance placeholder,
        // not the default icon.
        if (data.getUri() != null) {
            Bitmap bitmap = ActionGroupImageHelper.getThumbnail(context, data.getUri());
            if (bitmap != null) {
                remoteViews.setImageViewBitmap(id, bitmap);
            } else {
                remoteViews.setImageViewResource(id, R.drawable.ic_default_ambiance);
            }
        } else if (data.getBitmapRes() != -1) {
            remoteViews.setImageViewResource(id, data.getBitmapRes());
        } else {
            remoteViews.setImageViewResource(id, R.drawable.sl_icon_scenario_more);
        }

    }

    /**
     * Returns the pending intent for the play buttons.
     *
     * @param widgetConfig the widget configuration
     * @param position     the position
     * @param context      the context
     * @return the pending intent
     */
    public PendingIntent getPendingIntentForPosition(WidgetConfig widgetConfig, int position, Context context) {
        // if no configs, open the app
        if (widgetConfig == null || StringUtils.isEmpty(widgetConfig.getMetaData())) {
            // A slot with no config or empty metadata opens the app instead of running a scenario.
            return getOpenAppPendingIntent(context, position);
        }

        // create broadcast intent
        Intent intent = new Intent(Connexoon.CONTEXT, AppAmbianceWidgetProvider.class);
        // Android compares actions but not extras when matching PendingIntents. The distinct
        // action per slot therefore keeps the four broadcasts apart despite the shared request
        // code 0. With FLAG_UPDATE_CURRENT, a shared action would let slots overwrite each other's
        // config.
        intent.setAction(APP_WIDGET_ACTIONS[position]);

        // add widget configuration
        intent.putExtra(EXTRA_ITEM, widgetConfig.toJSON());
        intent.putExtra(EXTRA_POSITION, position);

        // build pending intent
        return PendingIntent.getBroadcast(context, 0, intent, getPendingIntentFlag());
    }

    /**
     * Gets pending intent for stop action button
     *
     * @param context the context
     * @return pending intent
     */
    public PendingIntent getStopPendingIntent(Context context) {
        Intent intent = new Intent(Connexoon.CONTEXT, AppAmbianceWidgetProvider.class);
        intent.setAction(APP_WIDGET_ACTION_STOP);

        // build pending intent
        return PendingIntent.getBroadcast(context, 0, intent, getPendingIntentFlag());
    }

    /**
     * Gets a pending intent to open the app.
     *
     * @param context  the context
     * @param position the position
     * @return the pending intent
     */
    private PendingIntent getOpenAppPendingIntent(Context context, int position) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setAction(APP_WIDGET_ACTION_REFRESH);
        intent.putExtra(EXTRA_POSITION, position);
        return PendingIntent.getActivity(context, 0, intent, getPendingIntentFlag());
    }

    @Override public void onDeleted(Context context, int[] appWidgetIds) {
        log(context, "deleted: appWidgetIds");
        super.onDeleted(context, appWidgetIds);
    }

    @Override public void onDisabled(Context context) {
        log(context, "onDisabled()");
        super.onDisabled(context);
    }

    @Override public void onEnabled(Context context) {
        super.onEnabled(context);
        log(context, "on enabled");
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // Only logs the new size. 4 and 1 are used when the options lack a width or height.
        log(context, "onAppWidgetOptionsChanged width:" + newOptions.getInt(
                AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 4) + " height" + newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 1) + " density " + context.getResources().getDisplayMetrics().density);
    }

    /**
     * Get the intent flag for the pending intents.
     *
     * @return the pending intent flags
     */
    private int getPendingIntentFlag() {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
        // changed configs take effect. Android 12 and later require a mutability flag such as
        // FLAG_IMMUTABLE.
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    private void log(Context context, String msg) {
        // Discards every message, so the log calls in this class have no effect.
        return; }

    /**
     * ActionType
     * <p/>
     * Action Type
     */
    enum ActionType {
        play1(APP_WIDGET_ACTION_PLAY_1),
        play2(APP_WIDGET_ACTION_PLAY_2),
        play3(APP_WIDGET_ACTION_PLAY_3),
        play4(APP_WIDGET_ACTION_PLAY_4),
        stop(APP_WIDGET_ACTION_STOP),
        refresh(APP_WIDGET_ACTION_REFRESH),
        /**
         * Empty value, so an empty action string also resolves to unknown.
         */
        unknown("");

        private String value;

        /**
         * Default Constructor
         */
        ActionType(String pValue) {
            value = pValue;
        }

        /**
         * Get the value of an action type
         *
         * @param pState action type
         * @return the action value
         */
        public static String fromState(ActionType pState) {
            // Returns the given constant's own value; null yields the empty value of unknown.
            if (pState != null) {
                for (ActionType state : ActionType.values()) {
                    if (pState == state) {
                        return state.value;
                    }
                }
            }

            return unknown.value;
        }

        /**
         * Get the action type from the action value
         *
         * @param pValue action value within string
         * @return the action type corresponding to the input parameter
         */
        public static ActionType fromString(String pValue) {
            if (pValue != null) {
                for (ActionType state : ActionType.values()) {
                    if (pValue.equalsIgnoreCase(state.value)) {
                        return state;
                    }
                }
            }

            return unknown;
        }
    }
}
