/*
 * A static helper that sets one visibility on many views, skipping nulls so callers can pass views
 * that may be absent.
 */
package com.lorvivik.drarefen.utils;

import android.view.View;

public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Gives every non-null view the same visibility.
     */
    public static void viewVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
