/*
 * Decides from an action group's metadata whether the scenario belongs to this app and to the
 * current user. Version-2 metadata is matched by Connexoon type tag and user name. Older metadata
 * is matched by stored position, scenario tag and phone id, and the parent class decides whatever
 * that leaves open. getScenario uses the same split to return the action group's OID or null.
 * resetUserName calls resetInit and then initialize on the shared TerraceAmbianceManager.
 */
package com.lorvivik.connexoon_terrace.helper;

import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.utils.StringUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.helper.ConnexoonAmbianceHelper;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;
import com.lorvivik.connexoon_terrace.ConnexoonT;
import com.lorvivik.connexoon_terrace.manager.TerraceAmbianceManager;

public class AmbianceHelper extends ConnexoonAmbianceHelper {

    public static void resetUserName() {
        TerraceAmbianceManager.getInstance().resetInit();
        TerraceAmbianceManager.getInstance().initialize();
    }

    @Override
    protected String getConnexoonTag() {
        return ConnexoonT.TAG;
    }

    @Override
    public boolean isSupportedByTerrace(ActionGroup actionGroup, int index){

        String responseMetaData = actionGroup.getMetadata();
        String connexoonType = ActionGroupMetaDataParser.getConnexoonTypeFromMetaData(responseMetaData);

        // For version 2 all of these must hold: a non-empty type equal to this app's tag ignoring
        // case, a non-empty local user name, a non-empty scenario user name, and an exact
        // case-sensitive match between the two names. Any failure returns false without asking the
        // parent.
        if (ActionGroupMetaDataParser.isMetaDataVersion2(responseMetaData)) {
            String userId = ConfigManager.getInstance().getUserName();
            String scenarioUserName = ActionGroupMetaDataParser.getUserIdMetaData(responseMetaData);

            if (StringUtils.isEmpty(connexoonType)) {
                return false;
            }

            if (getConnexoonTag().equalsIgnoreCase(connexoonType)) {
                if (StringUtils.isEmpty(userId)) {
                    return false;
                }
                if (StringUtils.isEmpty(scenarioUserName)) {
                    return false;
                }
                if (userId.equals(scenarioUserName)) {
                    return true;
                }
            }
            return false;
        } else {
            // For older metadata, true needs the stored position to equal index, the type to match
            // the scenario tag, and the stored phone id to equal this device's IMEI. Otherwise the
            // parent's rule decides.
            int responsePos = ActionGroupMetaDataParser.getPositionFromMetaData(responseMetaData);
            String refImeiStr = ActionGroupMetaDataParser.getPhoneId(responseMetaData);

            if (responsePos == index && Connexoon.SCENARIO_TAG.equalsIgnoreCase(connexoonType)) {

                if (refImeiStr != null && refImeiStr.equals(Connexoon.getImei())) {
                    return true;
                }
            }

            return super.isSupportedByTerrace(actionGroup, index);
        }
    }

    @Override
    public String getScenario(ActionGroup scenario, int index, boolean isTerrace) {
        String responseMetaData = scenario.getMetadata();
        // Version-2 user names are compared ignoring case here, while isSupportedByTerrace
        // requires an exact match. So "Ann" and "ann" yield an OID here but false there.
        if (ActionGroupMetaDataParser.isMetaDataVersion2(responseMetaData)) {
            String userId = ConfigManager.getInstance().getUserName();
            if (userId == null) {
                return null;
            }

            String scenarioUserName = ActionGroupMetaDataParser.getUserIdMetaData(responseMetaData);
            if (scenarioUserName == null) {
                return null;
            }
            if (scenarioUserName.equalsIgnoreCase(userId)) {
                return scenario.getActionGroupOID();
            }
            return null;
        } else {
            // Older metadata matches on phone id alone; the stored position is not checked.
            String refImeiStr = ActionGroupMetaDataParser.getPhoneId(responseMetaData);
            if (refImeiStr != null && refImeiStr.equals(Connexoon.getImei())) {
                return scenario.getActionGroupOID();
            }
            return null;
        }
    }
}
