/*
 * Parameters screen that supplies TUserNameFragment as its user-name editor through the
 * getUserNameFragment factory method.
 */
package com.lorvivik.connexoon_terrace.fragments;

import com.lorvivik.connexoon.fragments.ConnexoonParametersFragment;
import com.lorvivik.connexoon.fragments.UserNameFragment;

public class ParametersFragment extends ConnexoonParametersFragment {

    public ParametersFragment() {
    }

    @Override
    protected UserNameFragment getUserNameFragment() {
        return new TUserNameFragment();
    }
}
