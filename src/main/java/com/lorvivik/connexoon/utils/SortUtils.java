/*
 * Comparators for ordering action groups.
 */
package com.lorvivik.connexoon.utils;

import com.drarefen.epos.models.ActionGroup;

import java.util.Comparator;

public class SortUtils {

    /**
     * Oldest first.
     */
    public static class SortScenarioByCreationTime implements Comparator<ActionGroup> {
        @Override
        public int compare(ActionGroup first, ActionGroup second) {
            // Long.compare gives the sign without subtracting, so far-apart times cannot overflow.
            return Long.compare(first.getCreationTime(), second.getCreationTime());
        }
    }
}
