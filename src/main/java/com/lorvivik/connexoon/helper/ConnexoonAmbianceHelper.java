package com.lorvivik.connexoon.helper;

import com.drarefen.epos.models.ActionGroup;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;

/**
 * Decides which action groups are the ambiances of this app. Each app installs its own as
 * Connexoon.AMBIANCE_HELPER.
 */
public class ConnexoonAmbianceHelper {

    protected String getConnexoonTag() {
        return Connexoon.SCENARIO_TAG;
    }

    /**
     * An action group of this app (its metadata names the app's tag) kept at the given slot.
     */
    public boolean isSupportedByTerrace(ActionGroup actionGroup, int index) {
        String metaData = actionGroup.getMetadata();
        return getConnexoonTag() != null
                && getConnexoonTag().equalsIgnoreCase(ActionGroupMetaDataParser.getConnexoonTypeFromMetaData(metaData))
                && ActionGroupMetaDataParser.getPositionFromMetaData(metaData) == index;
    }

    /**
     * @return the action group's id when it is an ambiance of this app at the slot, or null
     */
    public String getScenario(ActionGroup scenario, int index, boolean isTerrace) {
        return isSupportedByTerrace(scenario, index) ? scenario.getActionGroupOID() : null;
    }
}
