package com.ixlalix.operations.reactnative.nativemodule.splash;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.facebook.react.bridge.JavaOnlyMap;
import com.ixlalix.operations.AppTestBase;
import com.ixlalix.operations.core.AppManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash: SplashController shows and hides SplashDialog; JS SplashScreen.close animates it away. */
public class SplashTest extends AppTestBase {

    private SplashDialog show() {
        SplashController.getInstance().show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return (SplashDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheSplashLayoutFullScreenAndMainActivityHidesIt() {
        SplashDialog dialog = show();
        assertTrue(dialog.isShowing());
        View layout = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getColor(com.ixlalix.operations.eudr.R.color.splash_background), ((ColorDrawable) layout.getBackground()).getColor());
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeRunsEachAnimationTypeWithItsDurationAndDelay() {
        SplashScreenModule module = AppManager.getInstance().getReactContext().getNativeModule(SplashScreenModule.class);
        Class<?>[] expected = {AlphaAnimation.class, AlphaAnimation.class, AnimationSet.class};
        for (int type = 0; type < 3; type++) {
            SplashDialog dialog = show();
            View view = dialog.getSplashView();
            JavaOnlyMap options = new JavaOnlyMap();
            options.putInt("animationType", type);
            options.putInt("duration", 300 + type);
            options.putInt("delay", 200);
            long start = SystemClock.uptimeMillis();
            module.close(options);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
            assertTrue(dialog.isShowing());
            assertNull(view.getAnimation());
            Animation seen = null;
            while (dialog.isShowing()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                if (view.getAnimation() != null) seen = view.getAnimation();
            }
            assertEquals(expected[type], seen.getClass());
            assertEquals(300 + type, seen.getDuration());
            assertTrue(SystemClock.uptimeMillis() - start >= 500 + type);
        }
    }
}
