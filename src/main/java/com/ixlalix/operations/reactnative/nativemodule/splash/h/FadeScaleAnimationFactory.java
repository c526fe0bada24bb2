package com.ixlalix.operations.reactnative.nativemodule.splash.h;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

@SuppressWarnings("WeakerAccess")
public class FadeScaleAnimationFactory {

    /**
     * Creates fade out animation
     * @param config configurations, such as duration, of animation
     * @return the Animation object
     */
    private Animation createFadeOutAnimation(AnimationConfig config) {

        AlphaAnimation alpha = new AlphaAnimation(1f,0.0f);
        alpha.setDuration(config.duration);

        return alpha;
    }


    /**
     * Creates scale animation
     * @param config configurations, such as duration, of animation
     * @return the Animation object
     */
    private Animation createScaleAnimation(AnimationConfig config) {

        // Grows to 1.5 times its size on both axes. The pivot is at 50% of the width and 65% of
        // the height, so a 400x800 view grows around the point (200, 520), below its center.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,
                                                                1.5f,
                                                                1.0f,
                                                                1.5f,
                                                                Animation.RELATIVE_TO_SELF,
                                                                0.5f,
                                                                Animation.RELATIVE_TO_SELF,
                                                                0.65f);

        scaleAnimation.setDuration(config.duration);

        return scaleAnimation;
    }


    /**
     * Creates fade out and scale animation
     * @param config configurations, such as duration, of animation
     * @return the Animation object
     */
    public Animation createFadeScaleAnimation(AnimationConfig config) {

        // true makes both children share the set's interpolator. Neither child has a start offset,
        // so the fade and the scale run together for config.duration each.
        AnimationSet animationSet = new AnimationSet(true);

        animationSet.addAnimation(createFadeOutAnimation(config));
        animationSet.addAnimation(createScaleAnimation(config));


        return animationSet;
    }
}
