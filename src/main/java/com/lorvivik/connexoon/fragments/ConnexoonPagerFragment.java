package com.lorvivik.connexoon.fragments;

/**
 * A page of the home pager.
 */
public class ConnexoonPagerFragment extends ConnexoonFragment {

    /**
     * The home header's edit button, pressed while this page is shown.
     */
    protected void onHomeEditClicked() {
    }

    /**
     * The user leaves this page.
     */
    protected void onDisableFence() {
    }
}
