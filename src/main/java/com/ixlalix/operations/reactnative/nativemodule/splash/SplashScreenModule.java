/*
 * JS-facing module named SplashScreen. Its close method reads an animation type, a duration and a
 * delay, waits for the delay, then asks SplashController to animate the splash away. It also
 * exports the animation type codes as constants.
 */
package com.ixlalix.operations.reactnative.nativemodule.splash;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class SplashScreenModule extends ReactContextBaseJavaModule {

  public SplashScreenModule(@NonNull ReactApplicationContext context) {
    super(context);
  }


  @Override
  @NonNull
  public String getName() {
    return "SplashScreen";
  }


  @ReactMethod
  public void close(@Nullable ReadableMap options) {

    // Missing options or keys default to 0, meaning type 0, zero duration and no delay.
    int animationType = 0,duration = 0,delay = 0;

    if (options != null) {
      if (options.hasKey("animationType")) {
        animationType = options.getInt("animationType");
      }

      if (options.hasKey("duration")) {
        duration = options.getInt("duration");
      }

      if (options.hasKey("delay")) {
        delay = options.getInt("delay");
      }
    }


    final int finalAnimationType = animationType;
    final int finalDuration = duration;

    // The no-argument Handler uses the calling thread's Looper. The current activity is looked up
    // only once the delay has passed, and a null activity makes scheduleAnimation return without
    // effect.
    new Handler().postDelayed(() ->{
      SplashController.getInstance().scheduleAnimation(getCurrentActivity(),
        finalAnimationType, finalDuration);
    }, delay);

  }


  @Override
  public Map<String, Object> getConstants() {
    return Collections.unmodifiableMap(new HashMap<String, Object>() {{
      // Exposed to JS as this module's animationType constant. For example, scale is 2, which
      // AnimationFactory turns into the fade-and-scale animation, and none is 0, which it also
      // turns into a fade.
      put("animationType", animationTypes());
    }});
  }

  private Map<String,Object> animationTypes() {
    return Collections.unmodifiableMap(new HashMap<String, Object>() {{
      put("none",0);
      put("fade",1);
      put("scale",2);
    }});
  }

}
