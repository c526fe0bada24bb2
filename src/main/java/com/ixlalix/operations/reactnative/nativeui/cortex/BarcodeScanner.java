/*
 * Wraps a barcode decoding library object for a React Native host, filtering its decoded reads and
 * passing them to a CortexListener. The constructor widens the stored barcode timestamp window,
 * builds the scanner, its ScannerConfig and ReadDebouncer, registers this object as the scanner's
 * callback and as a host lifecycle listener, and then disables every BarcodeType, so callers must
 * enable the types they want. Reads arriving through f pass the duplicate filter when suppression
 * is on. They are then either stored (one slot for single scan, a list for continuous) and
 * announced through onBarcodeRead, or handed straight to onBarcodeEmitted. Preview starts, release
 * and stored-read notifications are posted to a main-looper Handler, and host pause and resume
 * stop and restart scanning through the shared paused flag.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.sync.SyncSettings;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Java part of the Cortex barcode scanner. It's primary duties are to filter barcode reads, deliver them to the listener,
 * and, hooking more deeply into the barcode scanner library, it creates and keeps the scanner alive.
 */
public class BarcodeScanner implements com.codecorp.c.b_2, LifecycleEventListener {

    /**
     * Tag passed to every log call in this class.
     */
    private final String logTag = BarcodeScanner.class.getSimpleName();

    private final Context context;

    /**
     * Set only through setListener and null until then; a, b, g and the direct-emit branch of
     * deliverResult skip the listener when it is null.
     */
    private CortexListener listener;

    /**
     * Built around the scanner in initScanner and read on every decode for the continuous, store,
     * beep, suppression and scan-limit options.
     */
    private ScannerConfig settings;

    /**
     * Created in initScanner and used by almost every method, so no other method here may run
     * before the constructor has finished.
     */
    private com.codecorp.c.a scanner;

    private ReactContext reactContext;

    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread in the order
     * it was posted.
     */
    private Handler handler;

    /**
     * Single-scan slot, overwritten by each stored read and emptied by consumePendingResult or at
     * the start of every deliverResult call.
     */
    private BarcodeData pendingResult;

    /**
     * Continuous-mode reads build up here until drainPendingResults or clearPendingResults empties
     * the list.
     */
    private List<BarcodeData> pendingResults;

    /**
     * Built from settings, and consulted only when duplicate suppression is on.
     */
    private ReadDebouncer duplicateFilter;

    private BeepPlayer feedback;

    /**
     * When true, startPreview skips startDecoder; it is set by setPaused, onHostPause and
     * onHostResume, and it is read when the posted runnable runs, not when it is posted.
     */
    private boolean paused = false;

    /**
     * Cloud settings that supply the timestamp window and the license customer id and key.
     */
    private SyncSettings appConfig;

    public BarcodeScanner(ReactContext context) {
        this.context = context;
        this.appConfig = AppManager.getInstance().getCloudSettings();
        this.reactContext = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.pendingResults = new ArrayList<>();
        // Must follow the appConfig assignment, since syncTimestamps reads and writes appConfig.
        syncTimestamps();
        initScanner();
    }

    /**
     * Exact, case-sensitive match against the BarcodeType enum names: "qr_code" gives true,
     * "QR_CODE" gives false, and null gives false because equals(null) is false. Callers can use
     * it to check a name before enableBarcodeType, whose valueOf throws IllegalArgumentException
     * for unknown names.
     */
    public static boolean isBarcodeType(final String barcodeType) {
        BarcodeType[] values = BarcodeType.values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].name().equals(barcodeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the camera preview on the UI thread and, unless paused, the decoder as well.
     */
    private void startPreview() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                scanner.R1();
                if (!paused) {
                    startDecoder();
                }
            }
        });
    }

    // Stores the read for later retrieval or hands it straight to the listener, then beeps if configured.
    private void deliverResult(final String value, final com.codecorp.g.b_2 type) {
        BarcodeData result = new BarcodeData(value, type.name());
        // Cleared on every delivery, so a continuous-mode read also empties the single-scan slot.
        pendingResult = null;
        if (settings.shouldStoreResults()) {
            if (settings.isContinuous()) {
                pendingResults.add(result);
            } else {
                pendingResult = result;
            }
            // The listener gets its own BarcodeData built from the same value and type, not the
            // object held in the slot or list.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBarcodeRead(new BarcodeData(value, type.name()));
                }
            });
        } else if (listener != null) {
            // With storing off, the read is emitted at once on the thread that called
            // deliverResult, with nothing kept for later retrieval.
            listener.onBarcodeEmitted(new BarcodeData(value, type.name()));
        }
        // The beep follows either path, whether the read was stored or emitted.
        if (settings.isBeepEnabled()) {
            feedback.playTone(24);
        }
    }

    /**
     * Widens the stored min/max window to include the current time. With min 1000, max 5000 and
     * now 7000, min stays 1000 and max becomes 7000. If verifyUserDatabasesOpen throws ClientException, both
     * stay unchanged.
     */
    private void syncTimestamps() {
        try {
            AppManager.getInstance().getDataAccess().verifyUserDatabasesOpen();
            Long timestamp = System.currentTimeMillis();

            Long minTimestamp = appConfig.getBarcodeMinTimestamp();
            Long maxTimestamp = appConfig.getBarcodeMaxTimestamp();
            appConfig.setBarcodeMinTimestamp(Math.min(minTimestamp, timestamp));
            appConfig.setBarcodeMaxTimestamp(Math.max(maxTimestamp, timestamp));
        } catch (ClientException e) {
            // ignored
        }
    }

    private void checkLicense() {
        // License activation runs only when G0 returns "E"; for any other value the credentials
        // are not passed on.
        if (scanner.G0().equals("E")) {
            // The activation callback is registered before the customer id and key are handed to
            // N1 and f0. A valid status does nothing, an expired status shows the expiry toast,
            // and every other status shows the invalid-license toast.
            scanner.P1(new com.codecorp.f.a() {
                @Override
                public void a(com.codecorp.f.b_2 status) {
                    String message = "onActivationResult:" + status;

                    switch (status) {
                        case LicenseStatus_LicenseValid:
                            break;

                        case LicenseStatus_LicenseExpired:
                            Toast.makeText(context, "BarcodeScanning License expired. Please contact your system administrator.", Toast.LENGTH_SHORT).show();
                            break;

                        default:
                            Toast.makeText(context, "BarcodeScanning License invalid. Please contact your system administrator.", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });

            scanner.N1(appConfig.getBarcodeCustomerId());
            scanner.f0(appConfig.getBarcodeKey());
        }
    }

    private void initScanner() {
        feedback = new BeepPlayer();
        // Order matters here: settings wraps this scanner, and duplicateFilter is built from
        // settings, so neither can be created before this line.
        scanner = com.codecorp.c.a.Q1(context, "");
        settings = new ScannerConfig(scanner);
        duplicateFilter = new ReadDebouncer(settings);

        // Passes this object, which implements the library callback interface, so the scanner can
        // call a, b and f through g.
        scanner.I1(this);
        checkLicense();

        scanner.O1(com.codecorp.a.c_2.Focus_Auto);
        scanner.p1(false);
        scanner.L0(false);
        scanner.K0(true);
        scanner.O0(false);
        scanner.N0(false);
        scanner.M0(false);
        scanner.O1(com.codecorp.a.c_2.Focus_Auto);

        // Runs after scanner is set because enableBarcodeType returns early while scanner is null,
        // so all types start disabled.
        disableAllBarcodeTypes();

        // Registered last, so a host lifecycle event cannot reach this object before scanner and
        // settings exist.
        reactContext.addLifecycleEventListener(this);
    }

    /**
     * Removes the lifecycle listener first, so later host events no longer reach this object. Each
     * step catches and prints its own exception, so a failure in the beep player still lets w0 be
     * posted.
     */
    public void release() {
        reactContext.removeLifecycleEventListener(this);

        try {
            feedback.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // w0 is posted rather than called, so it runs on the UI thread after any runnable
            // already queued, such as a pending startPreview.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scanner.w0();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(CortexListener listener) {
        this.listener = listener;
    }

    /**
     * Only changes what the next startPreview does; a decoder that is already running is not
     * stopped.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void startDecoder() {
        com.codecorp.e.a.a(logTag, "startDecoder()");

        scanner.S1();
    }

    public void startScanning() {
        com.codecorp.e.a.a(logTag, "startScanning()");
        /*
         * Permission Handling
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
            startPreview();
        }
    }

    public void stopCameraPreview() {
        com.codecorp.e.a.a(logTag, "stopCameracPreview()");
        scanner.T1();
    }

    public void stopDecoder() {
        com.codecorp.e.a.a(logTag, "stopDecoder()");
        scanner.U1();
    }

    /**
     * Same U1-then-T1 order as stopDecoder followed by stopCameraPreview, with no logging of its
     * own.
     */
    void stopScanning() {
        com.codecorp.e.a.a(logTag, "stopScanning()");

        scanner.U1();
        scanner.T1();
    }

    /**
     * Forwards the corner list to the listener unchanged, and does nothing when no listener is
     * set.
     */
    @Override
    public void a(List<int[]> list) {
        if (listener != null) {
            listener.onCornersDetected(list);
        }
    }

    /**
     * Forwards the int array to the listener unchanged, and does nothing when no listener is set.
     */
    @Override
    public void b(int[] nums) {
        if (listener != null) {
            listener.onCornersReceived(nums);
        }
    }

    @Override
    public void c(int i) {
    }

    @Override
    public void d(boolean b) {
    }

    @Override
    public void e(com.codecorp.util.b_2 b2) {
    }

    /**
     * Handles one decoded value. The scanner is stopped first, and errors from stopping are only
     * logged so the read is still processed. Because && short-circuits, isRecentRead is consulted
     * only when duplicate suppression is on.
     */
    @Override
    public void f(final String data, final com.codecorp.g.b_2 type) {
        String message = "onReceivedDecodedData: " + data + " symbologyType:" + type.name();
        try {
            stopDecoder();
            stopCameraPreview();
        } catch (Exception e) {
            Log.e(logTag, "Error in receivedDecodedData-stopDecoder()");
        }

        // In continuous mode the preview and decoder are restarted whether the read was delivered or
        // dropped as a duplicate.
        if (settings.isContinuous()) {
            if (settings.isSuppressDuplicates() && duplicateFilter.isRecentRead(data)) {
                Log.e(logTag, "Ignoring barcode (same symbol timeout)");
            } else {
                deliverResult(data, type);
            }

            // pause before the decoder is restarted
            SystemClock.sleep(settings.getScanLimit());

            try {
                // Errors from posting the restart are logged and swallowed, so the read that was
                // already delivered is not affected.
                startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "Error in onBarcodeRead-startDecoder()");
            }
        } else {
            // In single-scan mode only a dropped duplicate restarts the preview and decoder. A
            // delivered read leaves them stopped until scanning is started again.
            if (settings.isSuppressDuplicates() && duplicateFilter.isRecentRead(data)) {
                Log.e(logTag, "Ignoring barcode (same symbol timeout)");
                try {
                    startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(logTag, "Error in onBarcodeRead-startDecoder()");
                }
            } else {
                deliverResult(data, type);
            }
        }
    }

    @Override
    public void g(String[] strings, com.codecorp.g.b_2[] symbologyTypes) {
        String message = "receivedMultipleDecodedData: " + strings;
        if (listener != null) {
            List<BarcodeData> allBarcodeDatas = new ArrayList<>();
            for (int iii = 0; iii < strings.length; iii++) {
                allBarcodeDatas.add(new BarcodeData(strings[iii], symbologyTypes[iii].name()));
            }
            listener.onBarcodesRead(allBarcodeDatas.toArray(new BarcodeData[]{}));
        }
    }

	/**
	 * Empties the continuous-mode list without returning it; the single-scan slot is left as it
	 * is.
	 */
	public void clearPendingResults() {
        pendingResults.clear();
    }

    /**
     * Empties the debouncer history, so the next read of any value is not treated as a recent
     * repeat.
     */
    public void resetDuplicateFilter() {
        duplicateFilter.clearHistory();
    }

    @Override
    public void onHostDestroy() {
        release();
    }

    /**
     * Sets paused before stopping, so a startPreview runnable still queued on the handler will not
     * start the decoder when it runs.
     */
    @Override
    public void onHostPause() {
        paused = true;
        scanner.U1();
        scanner.T1();
        scanner.v0();
    }

    @Override
    public void onHostResume() {
        // With the scan button shown, paused becomes true and only R1 runs, leaving decoding to a
        // later startDecoder call. With it hidden, the decoder restarts along with the preview.
        paused = settings.isShowScanButton();
        startPreview();
    }

    /**
     * Turns off every BarcodeType entry, one enableBarcodeType call at a time.
     */
    public void disableAllBarcodeTypes(){
        BarcodeType[] allBarcodeValues = BarcodeType.values();
        for (BarcodeType barcodeType : allBarcodeValues) {
            enableBarcodeType(barcodeType.name(), false);
        }
    }

    /**
     * Enables every type whose name is absent from getIgnoredCodes. Ignored types are not turned
     * off here, so any that were already enabled stay enabled.
     */
    public void enableUnlistedBarcodeTypes() {
        BarcodeType[] allBarcodeValues = BarcodeType.values();
        for (BarcodeType barcodeType : allBarcodeValues) {
            if (!settings.getIgnoredCodes().contains(barcodeType.name())) {
                enableBarcodeType(barcodeType.name(), true);
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void enableBarcodeType(final String barcodeType, final boolean enabled) {
        if ((context == null) || (scanner == null) || (barcodeType == null)) {
            return;
        }

        String message = "enableBarcodeType: " + barcodeType + " enabled=" + enabled;
        switch (BarcodeType.valueOf(barcodeType)) {
            case australia_post:
                new com.codecorp.g.a.a_2().d(context, enabled);
                break;
            case aztec:
                com.codecorp.g.a.b_2 aztecProperties = new com.codecorp.g.a.b_2();
                aztecProperties.g(context, enabled);
                aztecProperties.h(context, enabled);
                aztecProperties.i(context, com.codecorp.g.a.c_2.AztecPropertiesPolarity_Either);
                break;
            case canada_post:
                new com.codecorp.g.a.e_2().d(context, enabled);
                break;
            case codabar:
                com.codecorp.g.a.f_2 codabarProperties = new com.codecorp.g.a.f_2();
                codabarProperties.h(context, enabled);
                codabarProperties.i(context, 4);
                codabarProperties.f(context, com.codecorp.g.a.g_2.CodabarPropertiesChecksum_Disabled);
                break;
            case codablockf:
                new com.codecorp.g.a.h_2().d(context, enabled);
                break;
            case code11:
                com.codecorp.g.a.i code11 = new com.codecorp.g.a.i();
                code11.g(context, enabled);
                code11.e(context, com.codecorp.g.a.j.Code11PropertiesChecksum_Disabled);
                code11.h(context, false);
                break;
            case code128:
                com.codecorp.g.a.k code128 = new com.codecorp.g.a.k();
                String mssg = "Code 128 is enabled: " + code128.b(context);
                code128.e(context, enabled);
                code128.f(context, 1);
                break;
            case code32:
                new com.codecorp.g.a.l().d(context, enabled);
                break;
            case code39:
                com.codecorp.g.a.m code39 = new com.codecorp.g.a.m();
                code39.j(context, enabled);
                code39.k(context, 1);
                code39.g(context, false);
                code39.h(context, com.codecorp.g.a.n.Code39PropertiesChecksum_Disabled);
                break;
            case code49:
                new com.codecorp.g.a.o().d(context, enabled);
                break;
            case code93:
                com.codecorp.g.a.p code93 = new com.codecorp.g.a.p();
                code93.e(context, enabled);
                code93.f(context, 1);
                break;
            case composite_code:
                com.codecorp.g.a.q composite = new com.codecorp.g.a.q();
                composite.g(context, enabled);
                composite.d(context, enabled);
                composite.e(context, enabled);
                composite.f(context, enabled);
                break;
            case data_matrix:
                com.codecorp.g.a.r dataMatrix = new com.codecorp.g.a.r();
                dataMatrix.h(context, enabled);
                dataMatrix.i(context, enabled);
                dataMatrix.j(context, enabled);
                dataMatrix.k(context, com.codecorp.g.a.s.DataMatrixPropertiesPolarity_Either);
                break;
            case dot_code:
                com.codecorp.g.a.t dotCode = new com.codecorp.g.a.t();
                dotCode.g(context, enabled);
                dotCode.h(context, enabled);
                dotCode.i(context, com.codecorp.g.a.u.DotCodePropertiesPolarity_Either);
                break;
            case dutch_post:
                new com.codecorp.g.a.v().d(context, enabled);
                break;
            case ean13:
                com.codecorp.g.a.w ean13 = new com.codecorp.g.a.w();
                ean13.j(context, enabled);
                ean13.m(context, false);
                ean13.n(context, false);
                ean13.h(context, false);
                ean13.k(context, false);
                break;
            case ean8:
                com.codecorp.g.a.x ean8 = new com.codecorp.g.a.x();
                ean8.l(context, enabled);
                ean8.o(context, false);
                ean8.p(context, false);
                ean8.i(context, false);
                ean8.m(context, false);
                break;
            case grid_matrix:
                com.codecorp.g.a.b0 grid = new com.codecorp.g.a.b0();
                grid.g(context, enabled);
                grid.h(context, enabled);
                grid.i(context, com.codecorp.g.a.c0.GridMatrixPropertiesPolarity_Either);
                break;
            case gs1_databar:
                com.codecorp.g.a.y gs1 = new com.codecorp.g.a.y();
                gs1.f(context, enabled);
                gs1.j(context, enabled);
                gs1.k(context, enabled);
                gs1.i(context, enabled);
                gs1.g(context, enabled);
                gs1.h(context, enabled);
                break;
            case hanxin_code:
                new com.codecorp.g.a.d0().d(context, enabled);
                break;
            case hong_kong_2_of_5:
                com.codecorp.g.a.e0 hk25 = new com.codecorp.g.a.e0();
                hk25.f(context, enabled);
                hk25.d(context, com.codecorp.g.a.y0.Checksum_Disabled);
                break;
            case iata_2_of_5:
                com.codecorp.g.a.f0 iata25 = new com.codecorp.g.a.f0();
                iata25.g(context, enabled);
                iata25.h(context, 1);
                iata25.e(context, com.codecorp.g.a.y0.Checksum_Disabled);
                break;
            case interleaved_2_of_5:
                com.codecorp.g.a.g0 interleaved25 = new com.codecorp.g.a.g0();
                interleaved25.j(context, enabled);
                interleaved25.l(context, false);
                interleaved25.g(context, false);
                interleaved25.k(context, 8);
                interleaved25.h(context, com.codecorp.g.a.h0.Interleaved2of5PropertiesChecksum_Disabled);
                break;
            case japan_post:
                new com.codecorp.g.a.i0().d(context, enabled);
                break;
            case korea_post:
                new com.codecorp.g.a.j0().d(context, enabled);
                break;
            case matrix_2_of_5:
                com.codecorp.g.a.m0 matrix25 = new com.codecorp.g.a.m0();
                matrix25.f(context, enabled);
                matrix25.d(context, com.codecorp.g.a.y0.Checksum_Disabled);
                break;
            case maxi_code:
                new com.codecorp.g.a.n0().d(context, enabled);
                break;
            case micropdf417:
                new com.codecorp.g.a.o0().d(context, enabled);
                break;
            case microqr:
                new com.codecorp.g.a.p0().d(context, enabled);
                break;
            case msi_plessey:
                com.codecorp.g.a.k0 msiPlessey = new com.codecorp.g.a.k0();
                msiPlessey.h(context, enabled);
                msiPlessey.i(context, 1);
                msiPlessey.f(context, com.codecorp.g.a.l0.MSIPlesseyPropertiesChecksum_Disabled);
                break;
            case nec_2_of_5:
                com.codecorp.g.a.q0 nec25 = new com.codecorp.g.a.q0();
                nec25.f(context, enabled);
                nec25.d(context, com.codecorp.g.a.y0.Checksum_Disabled);
                break;
            case pdf417:
                new com.codecorp.g.a.r0().d(context, enabled);
                break;
            case plessey:
                new com.codecorp.g.a.t0().d(context, enabled);
                break;
            case qr_code:
                com.codecorp.g.a.u0 qr = new com.codecorp.g.a.u0();
                qr.h(context, enabled);
                qr.j(context, enabled);
                qr.i(context, enabled);
                qr.k(context, com.codecorp.g.a.v0.QRPropertiesPolarity_Either);
                break;
            case royal_mail:
                new com.codecorp.g.a.w0().d(context, enabled);
                break;
            case straight_2_of_5:
                com.codecorp.g.a.x0 straight25 = new com.codecorp.g.a.x0();
                straight25.f(context, enabled);
                straight25.d(context, com.codecorp.g.a.y0.Checksum_Disabled);
                break;
            case telepen:
                new com.codecorp.g.a.z0().d(context, enabled);
                break;
            case trioptic:
                new com.codecorp.g.a.a1().e(context, enabled);
                break;
            case upca:
                com.codecorp.g.a.b1 upca = new com.codecorp.g.a.b1();
                upca.m(context, enabled);
                upca.q(context, false);
                upca.r(context, false);
                upca.j(context, false);
                upca.n(context, false);
                break;
            case upce:
                com.codecorp.g.a.c1 upce = new com.codecorp.g.a.c1();
                upce.l(context, enabled);
                upce.q(context, false);
                upce.r(context, false);
                upce.j(context, false);
                upce.n(context, false);
                upce.m(context, false);
                break;
            case upu:
                new com.codecorp.g.a.d1().d(context, enabled);
                break;
            case usps_intelligent_mail:
                new com.codecorp.g.a.e1().d(context, enabled);
                break;
            case usps_planet:
                new com.codecorp.g.a.f1().d(context, enabled);
                break;
            case usps_postnet:
                new com.codecorp.g.a.g1().d(context, enabled);
                break;
            default:
                break;
        }
    }

    /**
     * A minor convienience around enableBarcodeType
     */
    public void enableBarcodeTypes(final List<String> possibleBarcodeTypes, final boolean enabled) {
        // A null list is ignored. Null entries are skipped by enableBarcodeType's own guard, but
        // an unknown name throws and stops the loop, leaving the earlier entries already applied.
        if (context == null || scanner == null || possibleBarcodeTypes == null) {
            return;
        }

        for (String possibleBarcodeType : possibleBarcodeTypes) {
            enableBarcodeType(possibleBarcodeType, enabled);
        }
    }

    public View getPreviewView() {
        // Returns Z0 from the scanner on every call, without caching the result here.
        return scanner.Z0();
    }

    /**
     * Hands out the same scanner instance this class drives, so calls made on it bypass the paused
     * flag and the stored results.
     */
    public com.codecorp.c.a getScanner() {
        return scanner;
    }

    /**
     * Returns a copy and empties the slot, so each single-scan read is handed out once; null when none is pending.
     */
    public BarcodeData consumePendingResult() {
        if (pendingResult == null) {
            return null;
        }
        final BarcodeData result = new BarcodeData(pendingResult.getBarcodeValue(), pendingResult.getBarcodeType());
        pendingResult = null;
        return result;
    }

    /**
     * Copies the pending reads into a new list that the caller owns, then clears the field list,
     * so each continuous read is returned once. The result is an empty list when nothing is
     * pending.
     */
    public List<BarcodeData> drainPendingResults() {
        final List<BarcodeData> results = new ArrayList<>();
        results.addAll(pendingResults);
        pendingResults.clear();
        return results;
    }

    /**
     * Returns the main-looper handler, so callers can post work into the same queue and keep its
     * order with the startPreview and release runnables.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns the live ScannerConfig, so changes made through it affect the next decode.
     */
    public ScannerConfig getSettings() {
        return settings;
    }
}
