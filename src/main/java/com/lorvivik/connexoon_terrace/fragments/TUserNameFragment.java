/*
 * When the user name actually changes, resets and re-initialises the terrace ambiance manager
 * singleton.
 */
package com.lorvivik.connexoon_terrace.fragments;

import com.lorvivik.connexoon.fragments.UserNameFragment;
import com.lorvivik.connexoon_terrace.manager.TerraceAmbianceManager;

public class TUserNameFragment extends UserNameFragment {

    @Override
    protected void onUserNameChanged(String oldName, String newName) {
        // oldName must not be null, since equals is called on it.
        if (oldName.equals(newName)) return;

        //Reload the terrace ambiances for the new user name
        TerraceAmbianceManager.getInstance().resetInit();
        TerraceAmbianceManager.getInstance().initialize();
    }
}
