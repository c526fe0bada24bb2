package com.ixlalix.operations.reactnative.nativeui.cortex;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.codecorp.g.b_2;
import com.facebook.react.bridge.JSCallback;
import com.facebook.react.bridge.JSRecord;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.ixlalix.operations.AppTestBase;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.sync.SyncSettings;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The barcode scanner view and module as CortexPackage registers them with the app's React context. Decoded
 * barcodes are handed to the app's own callback on the SDK stand-in, whose licence activation always refuses.
 */
public class CortexScanningTest extends AppTestBase {

    private static final int TAG = 4242;
    private CortexScanningViewManager manager;
    private CortexView view;

    /** Creates the view as React Native does for <CortexScannerView>: the view manager, then the props, then its parent. */
    private void show(Object... props) throws Exception {
        ReactContext context = AppManager.getInstance().getReactContext();
        manager = (CortexScanningViewManager) context.getNativeModule(UIManagerModule.class).resolveViewManager("CortexScannerView");
        view = manager.createView(TAG, new ThemedReactContext((ReactApplicationContext) context, activity));
        for (int i = 0; i < props.length; i += 2) prop((String) props[i], props[i + 1]);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        idle();
    }

    @After
    public void releaseScanner() {
        if (view != null) {
            view.getCortexScanner().release();
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets a prop through the setter its @ReactProp names, as React Native does. */
    private void prop(String name, Object value) throws Exception {
        for (Method m : CortexScanningViewManager.class.getMethods()) {
            ReactProp p = m.getAnnotation(ReactProp.class);
            if (p != null && p.name().equals(name)) {
                m.invoke(manager, view, value);
                return;
            }
        }
        fail("no prop " + name);
    }

    private static JavaOnlyArray array(Object... values) {
        JavaOnlyArray a = new JavaOnlyArray();
        for (Object v : values) {
            if (v instanceof String) a.pushString((String) v);
            else a.pushInt((Integer) v);
        }
        return a;
    }

    private com.codecorp.c.a decoder() {
        return view.getCortexDecoderLibrary();
    }

    /** The decoder reports one barcode to the app's callback. */
    private void decode(String value) {
        decoder().getCallback().f(value, b_2.qr_code);
        idle();
    }

    /** The view's events as JS gets them: "onBarcodeRead 1/qr_code", "onBarcodesRead [1/qr_code, 2/ean13]". */
    private static List<String> events() {
        return JSRecord.entries().stream()
                .filter(e -> e.method.equals("receiveEvent") && e.args.get(0).equals(TAG))
                .map(e -> e.args.get(1) + " " + barcodes(((ReadableMap) e.args.get(2)).toHashMap()))
                .collect(Collectors.toList());
    }

    private static String barcodes(Map<?, ?> m) {
        if (!m.containsKey("barcodes")) return m.get("barcodeValue") + "/" + m.get("barcodeType");
        return ((List<?>) m.get("barcodes")).stream().map(b -> barcodes((Map<?, ?>) b)).collect(Collectors.toList()).toString();
    }

    private <T extends View> List<T> find(Class<T> type, View root) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(type, ((ViewGroup) root).getChildAt(i)));
        }
        return found;
    }

    private List<String> buttons() {
        return find(Button.class, view).stream().map(b -> b.getText() + (b.isShown() ? "+" : "-"))
                .collect(Collectors.toList());
    }

    private TextView resultText() {
        return find(TextView.class, view).stream().filter(t -> !(t instanceof Button)).findFirst().get();
    }

    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void viewManagerShowsThePreviewOverlayAndButtonsAndStartsScanning() throws Exception {
        show();
        assertEquals(Set.of("onBarcodeRead", "onBarcodesRead"), manager.getExportedCustomDirectEventTypeConstants().keySet());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(41, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        ViewGroup container = (ViewGroup) view.getChildAt(0);
        assertSame(decoder().Z0(), container.getChildAt(0));
        assertTrue(view.isShown() && find(RegionOverlay.class, view).get(0).isShown());
        assertEquals(Arrays.asList("SCAN-", "RE-SCAN-", "OK-", "OK-"), buttons());
        assertTrue(decoder().isPreviewing() && decoder().isDecoding());
    }

    @Test
    public void propsChangeWhatTheScannerDoes() throws Exception {
        grantCamera();
        show("beepNativeEnabled", true, "continuousScan", false, "sameSymbolEnabled", false, "scanningWindowMode", false,
                "enabledBarcodes", array("qr_code", "bogus"), "disabledBarcodes", array("ean13"), "enableAllBarcodes", true,
                "regionOfInterest", array(0, 40, 200, 100), "hintText", "Aim", "manualScanningButton", true,
                "manualScanningButtonText", "HOLD", "rescanBarcodeButtonText", "AGAIN", "acceptBarcodeButtonText", "TAKE");
        assertEquals(true, decoder().option("J0"));
        assertEquals(10, decoder().option("M1"));
        assertEquals(true, decoder().option("P0"));
        assertEquals(true, new com.codecorp.g.a.u0().value("h"));
        assertEquals(true, new com.codecorp.g.a.m().value("j"));
        assertEquals(false, new com.codecorp.g.a.w().value("j"));
        assertEquals(Arrays.asList("HOLD+", "AGAIN-", "TAKE-", "TAKE-"), buttons());
        assertEquals("Aim", resultText().getText().toString());
        assertTrue(resultText().isShown());

        // manual scanning: the preview runs, decoding waits for the button to be held
        assertTrue(decoder().isPreviewing());
        assertFalse(decoder().isDecoding());
        Button scan = find(Button.class, view).get(0);
        scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        assertTrue(decoder().isDecoding());

        // single scan with repeats allowed: each read is sent and beeps; scanning stops after it
        decode("1");
        decode("1");
        assertEquals(Arrays.asList("onBarcodeRead 1/qr_code", "onBarcodeRead 1/qr_code"), events());
        assertEquals(2, ShadowToneGenerator.getPlayedTones().stream().filter(t -> t.type() == 24).count());
        assertFalse(decoder().isPreviewing() || decoder().isDecoding());

        // continuous scan: the read pause passes, then scanning goes on
        prop("continuousScan", true);
        prop("continuousScanInterval", 700);
        long before = SystemClock.uptimeMillis();
        decode("2");
        assertTrue(SystemClock.uptimeMillis() - before >= 700);
        assertTrue(decoder().isPreviewing() && decoder().isDecoding());

        prop("nativeUIItems", false);
        assertFalse(find(RegionOverlay.class, view).get(0).isShown());
    }

    @Test
    public void decodedBarcodesReachJsAsViewEventsWithoutRepeats() throws Exception {
        show();
        decode("123");
        decode("123");
        decode("456");
        decoder().getCallback().g(new String[]{"7", "8"}, new b_2[]{b_2.qr_code, b_2.ean13});
        idle();
        assertEquals(Arrays.asList("onBarcodeRead 123/qr_code", "onBarcodeRead 456/qr_code", "onBarcodesRead [7/qr_code, 8/ean13]"), events());
        assertTrue(decoder().isPreviewing() && decoder().isDecoding());
        find(Button.class, view).get(1).performClick(); // re-scan forgets earlier reads
        decode("123");
        assertEquals("onBarcodeRead 123/qr_code", events().get(3));
    }

    private JSCallback[] run(String method, Object... args) throws Exception {
        JSCallback ok = new JSCallback("success"), error = new JSCallback("error");
        CortexScanningModule module = AppManager.getInstance().getReactContext().getNativeModule(CortexScanningModule.class);
        Object[] all = Arrays.copyOf(args, args.length + 2);
        all[args.length] = ok;
        all[args.length + 1] = error;
        for (Method m : CortexScanningModule.class.getMethods()) {
            if (m.getName().equals(method)) m.invoke(module, all);
        }
        idle();
        return new JSCallback[]{ok, error};
    }

    private void succeeds(String method) throws Exception {
        JSCallback[] answer = run(method, TAG);
        assertTrue(method, answer[0].await(0) != null && answer[1].await(0) == null);
    }

    @Test
    public void moduleMethodsAcceptClearRescanAndReleaseHeldReads() throws Exception {
        grantCamera();
        show("userConfirmationRequired", true, "continuousScan", false);
        decode("A");
        assertEquals("A", resultText().getText().toString());
        assertEquals(Arrays.asList("SCAN-", "RE-SCAN+", "OK+", "OK-"), buttons());
        assertTrue(events().isEmpty());
        succeeds("acceptBarcode");
        succeeds("acceptBarcode");
        assertEquals(Arrays.asList("onBarcodeRead A/qr_code"), events());

        assertFalse(decoder().isDecoding());
        succeeds("rescanBarcode");
        assertTrue(decoder().isPreviewing() && decoder().isDecoding());

        prop("continuousScan", true);
        decode("B");
        succeeds("clearBarcodes");
        decode("C");
        decode("D");
        succeeds("acceptBarcodes");
        assertEquals("onBarcodesRead [C/qr_code, D/qr_code]", events().get(1));

        assertTrue(((String) run("acceptBarcode", 999)[1].await(0)[0]).contains("acceptBarcode() failed"));

        com.codecorp.c.a decoder = decoder();
        CortexScanningModule module = AppManager.getInstance().getReactContext().getNativeModule(CortexScanningModule.class);
        module.releaseScanner(TAG);
        idle();
        assertFalse(decoder.isPreviewing() || decoder.isDecoding());
        assertNotSame(decoder, com.codecorp.c.a.Q1(activity, ""));
        view = null;
    }

    @Test
    public void usageTimestampsAreStoredWhenLoggedIn() throws Exception {
        SyncSettings settings = AppManager.getInstance().getCloudSettings();
        show();
        assertEquals(Long.MAX_VALUE, (long) settings.getBarcodeMinTimestamp());
        releaseScanner();

        login();
        long before = System.currentTimeMillis();
        show();
        long min = settings.getBarcodeMinTimestamp();
        assertTrue(min >= before && min <= System.currentTimeMillis());
        assertEquals(min, (long) settings.getBarcodeMaxTimestamp());
    }

    @Test
    public void licenceActivationRefusesAndTheAppSaysSo() throws Exception {
        AppManager.getInstance().getCloudSettings().setBarcodeCustomerId("customer-7");
        show();
        assertEquals("customer-7", decoder().option("customerId"));
        assertEquals("BarcodeScanning License invalid. Please contact your system administrator.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void regionOfInterestIsUsedOnlyWhenUsable() throws Exception {
        show("regionOfInterest", array(0, 0, 0, 0));
        assertEquals(false, decoder().option("P0"));
        assertEquals(0, decoder().option("C1"));
        prop("regionOfInterest", array(0, 40, 200, 100));
        assertEquals(true, decoder().option("P0"));
        assertTrue((Integer) decoder().option("C1") > 0);
        prop("regionOfInterest", array(-1, 40, 200, 100));
        assertEquals(false, decoder().option("P0"));
        prop("regionOfInterest", array(10, 40));
        assertEquals(false, decoder().option("P0"));
    }
}
