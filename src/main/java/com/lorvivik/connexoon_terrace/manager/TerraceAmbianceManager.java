/*
 * Keeps the list of terrace ambiances built from action groups in step with the changes
 * ActionGroupManager reports. initialize registers for those reports and builds the list from the
 * groups that AmbianceFragment.getGroup selects. Each report is posted to a Handler, so list
 * changes run one at a time on the thread that created this manager. After each change, the first
 * four ambiances are written to the widget group, saved and pushed to the widget provider, and the
 * registered listener is told the changed position and whether it was a removal. Created groups
 * are only queued, and they are added on a later generic event.
 */
package com.lorvivik.connexoon_terrace.manager;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Handler;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.listeners.ActionGroupManagerListener;
import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.manager.EPOSManager;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.utils.StringUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;
import com.lorvivik.connexoon.widgets.ConnexoonWidgetManager;
import com.lorvivik.connexoon.widgets.WidgetConfig;
import com.lorvivik.connexoon.widgets.WidgetGroup;
import com.lorvivik.connexoon_terrace.ConnexoonT;
import com.lorvivik.connexoon_terrace.fragments.AmbianceFragment;
import com.lorvivik.connexoon_terrace.model.TerraceAmbiance;
import com.lorvivik.connexoon_terrace.widgets.AppAmbianceWidgetProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class use to manage terrace ambiances
 */
public class TerraceAmbianceManager implements EPOSManager, ActionGroupManagerListener {

    public static String TAG = "TerraceAmbianceManager";
    private static TerraceAmbianceManager sInstance;
    private List<TerraceAmbiance> mAmbiances = new ArrayList<>();

    private boolean isInitialised = false;
    /**
     * new Handler() binds to the looper of the thread that first calls getInstance, and all posted
     * event work runs there.
     */
    private Handler mHandler = new Handler();

    /**
     * Oids of created groups waiting for onActionGroupEvent; the list is only read or changed
     * inside posted runnables.
     */
    List<String> createCheckOids = new ArrayList<>();

    public static  boolean isPopping = false;

    private TerraceAmbianceListener mListener = null;
    public static TerraceAmbianceManager getInstance()
    {
        if( sInstance == null)
        {
            sInstance = new TerraceAmbianceManager();
        }
        return sInstance;
    }

    @Override
    public void initialize() {
        // Repeated calls neither register again nor rebuild; resetInit clears the flag to allow
        // both.
        if(isInitialised)
        {
            return;
        }
        ActionGroupManager.getInstance().registerListener(this);
        init();
        isInitialised = true;
        isPopping = false;
    }

    @Override
    public void clear() {
        // Event delivery stops first, then the list and listener are dropped; oids already in
        // createCheckOids are kept.
        ActionGroupManager.getInstance().unregisterListener(this);

        mAmbiances.clear();
        mListener = null;
        isInitialised = false;
        isPopping = false;
    }
    public void resetInit()
    {
        // Unlike clear, this keeps the list and the registration; the next initialize registers
        // again and rebuilds the list.
        isInitialised = false;
    }

    public boolean isInitialised()
    {
        return  isInitialised;
    }

    private void init()
    {
        List<ActionGroup> actionGroups = AmbianceFragment.getGroup(ActionGroupManager.getInstance().getActionGroups());
        // The list is emptied before the null check, so a null group list leaves no ambiances and
        // the widgets are not synced.
        mAmbiances.clear();
        if( actionGroups == null)
        {
            return;
        }
        for(ActionGroup ag : actionGroups)
        {
            addAmbiance(ag);
        }
        syncWidgets();
    }

    private void addAmbiance(ActionGroup ag)
    {
       addAmbianceForPosition(ag,-1);
    }

    /**
     * Use to add ambiance, or replace the one at the given position when it is not -1
     */
    private void addAmbianceForPosition(ActionGroup ag,int position)
    {
        if( ag == null)
        {
            return;
        }

        String metaData = ag.getMetadata();
        boolean isPreset = ActionGroupMetaDataParser.isImagePreset(metaData);
        TerraceAmbiance ambiance = new TerraceAmbiance(ag.getActionGroupOID());
        // A preset uses a built-in icon chosen by an offset stored in the metadata; otherwise the
        // metadata holds an image path, which is cropped.
        if(isPreset)
        {
            //set image preset
            int offset = ActionGroupMetaDataParser.getImagePresetPosition(metaData);
            // An offset of -1 from the parser leaves the ambiance without an icon.
            if(  offset != -1)
            {
                ambiance.setIconRes(ConnexoonT.ScenarioDefaultIconsRes.get(offset));
            }
        }
        else {

            String imgPath = ActionGroupMetaDataParser.getUriFromMetaData(metaData);
            ambiance.setUri(imgPath);
            // refreshCropped gets the index the ambiance will take: the given position on replace,
            // or the current size on append, so with two ambiances an append uses 2.
            if( position != -1 ) {
                ambiance.refreshCropped(position);
            }
            else {
                ambiance.refreshCropped(mAmbiances.size());
            }
        }

        if( position == -1)
        {
            mAmbiances.add(ambiance);
        }
        else{
            // set replaces in place, so the position must already be inside the list; the caller
            // gets it from getAmbiancePosition.
            mAmbiances.set(position,ambiance);
        }
    }
    public List<TerraceAmbiance> getAllAmbiances()
    {
        // Returns a copy, so callers cannot change the managed list.
        return new ArrayList<>(mAmbiances);
    }

    @Override
    public void onActionGroupEvent()
    {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Terrace groups are appended while fewer than four are kept (as getGroup does),
                    // reported at the last index and dropped from the queue. Unknown or non-terrace
                    // oids, and terrace ones beyond four, stay queued for the next event.
                    Iterator<String> iterator = createCheckOids.iterator();
                    while (iterator.hasNext())
                    {
                        String oid = iterator.next();
                        // Removal goes through the iterator, because removing from createCheckOids
                        // directly inside this loop would throw ConcurrentModificationException.
                        ActionGroup ag = ActionGroupManager.getInstance().getActionGroupById(oid);
                        if( ag != null)
                        {
                            boolean isTerrace = AmbianceFragment.isForTerrace(ag);

                            if( isTerrace && mAmbiances.size() < 4)
                            {
                                addAmbiance(ag);
                                notifyEventListener(mAmbiances.size() -1,false);
                                iterator.remove();
                                continue;
                            }
                        }
                    }
                }
            });
    }

    @Override
    public void onActionGroupCreated(final String oid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The oid is only queued here; the ambiance is added when a later
                // onActionGroupEvent runs.
                createCheckOids.add(oid);
            }
        });
    }

    @Override
    public void onActionGroupDeleted(final String oid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int pos = getAmbiancePosition(oid);
                if( pos != -1)
                {
                    mAmbiances.remove(pos);
                    // The listener gets the index the ambiance had before removal, with deletion
                    // set to true.
                    notifyEventListener(pos,true);
                }
            }
        });

    }

    @Override
    public void onActionGroupUpdated(final String oid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int pos = getAmbiancePosition(oid);
                if( pos != -1)
                {
                    // If the group can no longer be found, addAmbianceForPosition returns early
                    // and the old ambiance stays, but the listener is still notified.
                    addAmbianceForPosition(ActionGroupManager.getInstance().getActionGroupById(oid),pos);
                    notifyEventListener(pos,false);
                }
            }
        });
    }

    private int getAmbiancePosition(String oid)
    {
        // Linear search that returns the first matching index; an empty oid or an empty list gives
        // -1.
        if( StringUtils.isEmpty(oid) || mAmbiances.size() == 0)
        {
            return  -1;
        }
        int pos = 0;
        for(TerraceAmbiance ambiance : mAmbiances)
        {
            if( ambiance.getActionGroupOID().equals(oid))
            {
                return  pos;
            }
            pos++;
        }
        return  -1;
    }

    public void registerListener(TerraceAmbianceListener l)
    {
        mListener = l;
    }
    /**
     * Forgets the listener if it is still the registered one; a newer one stays.
     */
    public void unregisterListener(TerraceAmbianceListener l)
    {
        if( mListener == l)
        {
            mListener = null;
        }
    }
    private void notifyEventListener(int position,boolean deletion)
    {
        // Widgets are re-synced before the listener is called, so they already show the change
        // when the listener reacts.
        syncWidgets();
        if( mListener != null)
        {
            mListener.onAmbianceEvent(position,deletion);
        }
    }

    /**
     * Use to check whether ambiance is already present for given actiongroup
     */
    public boolean isPresentInAmbiances(String actionGroupOid)
    {
        return getAmbiancePosition(actionGroupOid) != -1;
    }

    private void syncWidgets()
    {
        // While offline, neither the widget group nor the saved widgets change.
        if( EPOSAgent.isOffLine())
        {
            return;
        }

        WidgetGroup group = new WidgetGroup();
        List<WidgetConfig> widgets = new ArrayList<>();
        // The group starts with four null slots and the configs are appended after them, so with
        // two ambiances the list has six entries, with the configs at indexes 4 and 5.
        widgets.add(null);
        widgets.add(null);
        widgets.add(null);
        widgets.add(null);
        List<TerraceAmbiance> blocks = getAllAmbiances();

        if( blocks == null)
        {
            blocks = new ArrayList<TerraceAmbiance>();
        }

        List<ActionGroup> actionGroupsForWidget = new ArrayList<>(4);

        // only the first four ambiances go to the widget
        int counter = 0;
        for(TerraceAmbiance block : blocks)
        {
            // counter > 3 stops after four entries, counts 0 to 3.
            if( counter > 3)
            {
                break;
            }
            ActionGroup ag = ActionGroupManager.getInstance().getActionGroupById(block.getActionGroupOID());
            actionGroupsForWidget.add(ag);
            counter++;
        }

        for(ActionGroup ag : actionGroupsForWidget)
        {
            widgets.add(new WidgetConfig(ag.getActionGroupName(), ag.getActionGroupOID(), ag.getMetadata(), ConfigManager.getInstance().getUserName()));
        }
        group.setWidgets(widgets);

        ConnexoonWidgetManager.getInstance().setWidgetGroup(group);
        ConnexoonWidgetManager.getInstance().save(new ConnexoonWidgetManager.WidgetSaveListener() {
            @Override
            public void onSaved() {
                // Once the save finishes, every placed instance of the ambiance widget is
                // refreshed by calling the provider's onUpdate with all of its ids.
                int ids[] = AppWidgetManager.getInstance(Connexoon.CONTEXT).getAppWidgetIds(new ComponentName(Connexoon.CONTEXT,AppAmbianceWidgetProvider.class));
                AppAmbianceWidgetProvider provider = new AppAmbianceWidgetProvider();
                provider.onUpdate(Connexoon.CONTEXT,AppWidgetManager.getInstance(Connexoon.CONTEXT),ids);
            }
        });

    }

    public interface TerraceAmbianceListener
    {
        /**
         * position is the list index that changed; deletion is true only for a removal.
         */
        public void onAmbianceEvent(int position,boolean deletion);
    }
}
