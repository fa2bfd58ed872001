package com.lorvivik.connexoon.fragments;

/**
 * Base of the screens that name a scenario and write it with its metadata, the last step of an
 * editor opened from the ambiance grid.
 */
public abstract class ConnexoonScenarioFragment extends ConnexoonFragment {

    /**
     * The metadata JSON that the scenario is written with.
     */
    protected abstract String getMetaData();

    protected abstract void parseMetaData(String metaData);
}
