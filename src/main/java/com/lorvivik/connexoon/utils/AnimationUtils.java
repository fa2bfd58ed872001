/*
 * Forwards to the platform's AnimationUtils, which inflates the animation resource for the
 * context.
 */
package com.lorvivik.connexoon.utils;

import android.content.Context;
import android.view.animation.Animation;

public class AnimationUtils {

    public static Animation loadAnimation(Context context, int animationRes) {
        return android.view.animation.AnimationUtils.loadAnimation(context, animationRes);
    }
}
