package com.ixlalix.operations.reactnative.nativemodule.splash.h;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

@SuppressWarnings("WeakerAccess")
public class FadeAnimationFactory {

    /**
     * Creates fade animation
     * @param config configurations, such as duration, of animation
     * @return the Animation object
     */
    public Animation createFadeAnimation(AnimationConfig config) {

        // Fades from fully opaque to fully transparent over config.duration milliseconds.
        AlphaAnimation alpha = new AlphaAnimation(1.0f,0.0f);
        alpha.setDuration(config.duration);

        return alpha;
    }
}
