/*
 * Full-screen dialog that the user cannot cancel, showing the splash layout over an activity. It
 * copies that activity's system UI visibility flags onto its own window so the system bars look
 * the same while it is shown.
 */
package com.ixlalix.operations.reactnative.nativemodule.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.horcrux.svg.R;

@SuppressWarnings({"unused", "deprecation"})
public class SplashDialog extends Dialog {

    private Activity activity;

    public SplashDialog(Context context) {
        super(context, R.style.Theme_ReactNative_AppCompat_Light_NoActionBar_FullScreen);
        // The context must be an Activity or this cast throws; the activity is needed to read its
        // window's flags.
        activity = (Activity) context;
        initView();
    }

    private void initView() {
        setContentView(com.ixlalix.operations.eudr.R.layout.layout_dialog_splash);

        // Back presses do not close the splash; it stays until dismiss is called.
        setCancelable(false);
    }

    private void copyUiVisibility() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            View activityView = activity.getWindow().getDecorView();
            int visibilities = activityView.getSystemUiVisibility();

            getWindow().getDecorView().setSystemUiVisibility(visibilities);
        }
    }

    public View getSplashView() {
        ViewGroup root = (ViewGroup) getWindow().getDecorView();
        // The first child of the decor view is the view that SplashController animates.
        return root.getChildAt(0);
    }

    @Override
    public void show() {
        if (activity != null) {
            // not focusable while being shown, so the copied system UI visibility is kept
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            copyUiVisibility();
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
