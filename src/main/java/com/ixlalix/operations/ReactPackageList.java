/*
 * Builds the list of React Native packages that register native modules and views with the
 * runtime. The two app-local packages, splash and cortex, come first, followed by community
 * libraries for device info, vector icons, safe areas, screens, SVG, immersive mode, the date-time
 * picker, RNMBX and geolocation. Each call returns a new mutable ArrayList, so a caller may add to
 * or reorder it without affecting any other caller.
 */
package com.ixlalix.operations;

import com.facebook.react.ReactPackage;
import com.horcrux.svg.SvgPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.oblador.vectoricons.VectorIconsPackage;
import com.ixlalix.operations.reactnative.nativemodule.splash.SplashPackage;
import com.ixlalix.operations.reactnative.nativeui.cortex.CortexPackage;
import com.reactcommunity.rndatetimepicker.RNDateTimePickerPackage;
import com.reactnativecommunity.geolocation.GeolocationPackage;
import com.rnimmersivemode.RNImmersiveModePackage;
import com.rnmapbox.rnmbx.RNMBXPackage;
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import java.util.ArrayList;
import java.util.List;

public class ReactPackageList {

    public static List<ReactPackage> getReactPackages() {
        List<ReactPackage> packages;
        packages = new ArrayList<>();
        packages.add(new SplashPackage());
        packages.add(new CortexPackage());
        packages.add(new RNDeviceInfo());
        packages.add(new VectorIconsPackage());
        packages.add(new SafeAreaContextPackage());
        packages.add(new RNScreensPackage());
        packages.add(new SvgPackage());
        // immersive mode
        packages.add(new RNImmersiveModePackage());

        packages.add(new RNDateTimePickerPackage());

        packages.add(new RNMBXPackage());
        packages.add(new GeolocationPackage());
        return packages;
    }

}
