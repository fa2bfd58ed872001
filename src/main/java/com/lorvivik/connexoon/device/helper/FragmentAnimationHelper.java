package com.lorvivik.connexoon.device.helper;

/**
 * The transitions used when a screen replaces another in the house screen.
 */
public class FragmentAnimationHelper {

    public enum FragmentAnimation {
        LEFTRIGHT_RIGHTLEFT,
        UPDOWN_LEFTRIGHT
    }

    /**
     * @return the enter, exit, pop enter and pop exit animations of the transition
     */
    public static int[] getAnimations(FragmentAnimation animation) {
        if (animation == FragmentAnimation.LEFTRIGHT_RIGHTLEFT) {
            return new int[]{android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right};
        }
        return new int[]{android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out};
    }
}
