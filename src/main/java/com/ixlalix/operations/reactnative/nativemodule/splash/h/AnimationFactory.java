/*
 * Maps an animation type code to an Animation. Codes 0 and 1 give a fade out, 2 gives a fade out
 * combined with a scale, and any other code falls back to the fade.
 */
package com.ixlalix.operations.reactnative.nativemodule.splash.h;

import android.view.animation.Animation;

@SuppressWarnings("unused")
public class AnimationFactory {
    public static Animation createAnimation(int animationType,AnimationConfig config) {

        switch (animationType) {
            case 0:
                return new FadeAnimationFactory().createFadeAnimation(config);
            case 1:
                return new FadeAnimationFactory().createFadeAnimation(config);
            case 2:
                return new FadeScaleAnimationFactory().createFadeScaleAnimation(config);
            default:
                break;
        }

        return new FadeAnimationFactory().createFadeAnimation(config);
    }
}
