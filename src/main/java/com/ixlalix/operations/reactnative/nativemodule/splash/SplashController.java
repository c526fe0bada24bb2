/*
 * Shows a full-screen splash dialog over an activity and later removes it with an animation. show
 * creates the dialog and displays it on the UI thread. scheduleAnimation runs a fade or
 * fade-and-scale animation on the dialog's view, and the end of that animation posts hide, which
 * dismisses the dialog. The single shared instance holds the dialog only through a weak reference.
 * show must therefore run first, and if the dialog is collected or no longer showing, the
 * animation does nothing.
 */
package com.ixlalix.operations.reactnative.nativemodule.splash;

import android.app.Activity;
import android.view.animation.Animation;

import com.ixlalix.operations.reactnative.nativemodule.splash.h.AnimationConfig;
import com.ixlalix.operations.reactnative.nativemodule.splash.h.AnimationFactory;

import java.lang.ref.WeakReference;

@SuppressWarnings("unused")
public class SplashController implements Animation.AnimationListener {

    // SingletonHolder is loaded on the first execution of getInstance() or the first access to SingletonHolder.INSTANCE,
    // not before.
    private static final class SingletonHolder {
        private static final SplashController instance = new SplashController();
    }

    public static SplashController getInstance() {
        return SplashController.SingletonHolder.instance;
    }

    /**
     * Replaced on each show and cleared by hide, after which every check here treats the dialog as
     * gone.
     */
    private WeakReference<SplashDialog> dialogRef;

    private void animateOnUi(int animationType, int duration) {
        playAnimation(animationType, duration);
    }

    private void playAnimation(int animationType, int duration) {
        startAnimation(AnimationFactory.createAnimation(animationType, new AnimationConfig(duration)));
    }

    private void startAnimation(Animation animation) {

        // Skips the animation when no dialog was shown, when it was collected, or when it is off
        // screen. In those cases the hide that the animation's end would trigger is skipped too.
        if (dialogRef == null || dialogRef.get() == null || !dialogRef.get().isShowing())
            return;

        // Registering as listener is what makes onAnimationEnd fire, and that is the only path
        // from an animation to hide.
        animation.setAnimationListener(this);
        dialogRef.get().getSplashView().startAnimation(animation);
    }

    public void scheduleAnimation(Activity activity, int animationType, int duration) {
        if (activity == null)
            return;
        // Views must be touched on the UI thread, and SplashScreenModule calls this from a Handler
        // callback.
        activity.runOnUiThread(() -> animateOnUi(animationType, duration));
    }

    public void show(Activity activity) {

        if (activity == null || activity.isFinishing())
            return;

        SplashDialog splashDialog = new SplashDialog(activity);

        dialogRef = new WeakReference<>(splashDialog);

        activity.runOnUiThread(splashDialog::show);
    }

    public void hide() {

        if (this.dialogRef != null && this.dialogRef.get() != null) {
            this.dialogRef.get().dismiss();
            // Clearing the reference after dismiss makes any later call do nothing.
            this.dialogRef.clear();
        }
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        // hide runs later from the view's message queue rather than inside this listener callback.
        dialogRef.get().getSplashView().post(this::hide);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
