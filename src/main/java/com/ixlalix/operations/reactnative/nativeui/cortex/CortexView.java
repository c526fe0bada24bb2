/*
 * Builds a full-screen vertical layout around the camera preview that a BarcodeScanner supplies,
 * with a region overlay, a three-line result text and two bottom button rows stacked over it in
 * one RelativeLayout. The view is also the scanner's listener: single reads can fill the result
 * text, while emitted reads and batches go straight to JS through CortexEventEmitter. The confirm
 * and submit buttons pull pending results from the scanner before emitting them. The scanner is
 * created before any child view because the preview and every label come from it, and the views
 * reflect its ScannerConfig only when updateViews runs.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.PermissionListener;
import com.ixlalix.operations.MainActivity;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.eudr.R;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.PermissionUtil;
import com.ixlalix.operations.utils.WindowUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CortexView extends LinearLayout implements
        CortexListener,
        PermissionListener {

    public static final String[] STORAGE_AND_CAMERA_PERMISSIONS = new String[]
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
    /**
     * This is the one permission requested at construction, under request code 41, which
     * onRequestPermissionsResult matches.
     */
    public static final String[] CAMERA_PERMISSION = new String[]
            {
                    Manifest.permission.CAMERA
            };
    private final String logTag = CortexView.class.getSimpleName();


    /**
     * Preview view taken from the scanner; it goes first into the container so every later child
     * draws on top of it.
     */
    private View cameraView;
    private Button scanButton;
    private RegionOverlay regionOverlay;
    /**
     * Created in setUpScanner before any view is built; the preview, every label and all pending
     * results are read from it.
     */
    private BarcodeScanner cortexScanner;
    private TextView resultText;
    private Button confirmButton;
    private Button rescanButton;
    private RelativeLayout container;
    /**
     * Views drawn in the container when the config's showList is on; clearCornerViews empties the
     * list on the scanner's handler.
     */
    private ArrayList<CornerView> cornerViews = new ArrayList<CornerView>();
    private LinearLayout submitLayout;
    private LinearLayout resultButtons;
    private Button submitButton;

    /**
     * Asks for the camera permission and then builds the layout straight away, without waiting for
     * the permission answer.
     */
    public CortexView(ReactContext context) {
        super(context);

        // Request access to the camera
        requestCameraPermission(context);

        // Create layout with embedded scanner
        buildLayout(context);

    }

    /**
     * Registering with the ReactContext hands the scanner the host's resume, pause and destroy
     * callbacks.
     */
    private void setUpScanner(ReactContext context) {
        cortexScanner = new BarcodeScanner(context);
        cortexScanner.setListener(this);
        context.addLifecycleEventListener(cortexScanner);
    }

    /**
     * Create layout containing the camera and results + buttons overlays.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void buildLayout(ReactContext context) {
        LogUtil.debug(LogTags.of("NativeUIModule", "CortexScanner"), "Init CortexView()", LogDestination.CONSOLE_ONLY, CortexView.class);

        // Must come first: the preview view and the button labels below are all taken from
        // cortexScanner.
        setUpScanner(context);

        // A container for the whole layout
        this.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.setKeepScreenOn(true);
        this.setOrientation(VERTICAL);

        // A container for camera preview with overlay
        container = new RelativeLayout(getContext());
        // A height of 0 with weight 1 makes the container take all the vertical space of this
        // vertical LinearLayout.
        container.setLayoutParams(
                new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // Add the camera to the container 0 index means bottom layer of hierarchy
        cameraView = cortexScanner.getPreviewView();
        container.addView(cameraView, 0);
        addView(container);

        // Scan button
        scanButton = new Button(getContext());
        scanButton.setText("SCAN");

        RelativeLayout.LayoutParams scanButtonParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) WindowUtils.toPixels(12, context);
        scanButtonParams.topMargin = margin;
        scanButtonParams.leftMargin = margin;
        scanButtonParams.rightMargin = margin;
        scanButtonParams.bottomMargin = margin;
        // resultButtons and submitLayout are bottom-aligned too, so all three rows share one slot
        // and their visibility decides which one is seen.
        scanButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        scanButton.setLayoutParams(scanButtonParams);
        container.addView(scanButton);

        // Hold-to-scan: a press unpauses the scanner and starts scanning, lifting the finger stops
        // the decoder, and dragging outside the button's bounds stops it early.
        scanButton.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cortexScanner.setPaused(false);
                        cortexScanner.startScanning();
                        // getLeft and getTop are in the parent's coordinates, so the rect is too;
                        // ACTION_MOVE below shifts the touch point by the same offsets before
                        // testing it.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        break;
                    case MotionEvent.ACTION_UP:
                        cortexScanner.stopDecoder();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Event x and y are relative to the button, so adding its left and top
                        // moves them into parent coordinates: a button at left 36, top 900 touched
                        // at (50, 10) tests (86, 910) against the rect.
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            cortexScanner.stopDecoder();
                        }
                        break;
                }
                // Returning false leaves the event to the button's own handling, so its pressed
                // state still works.
                return false;
            }
        });

        // Add a blank overlay with region selection above camera view, but below confirm buttons
        regionOverlay = new RegionOverlay(getContext());
        regionOverlay.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(regionOverlay);

        // Results text view
        resultText = new TextView(context);
        resultText.setBackgroundColor(context.getResources().getColor(R.color.barcode_result_fill));
        resultText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

        RelativeLayout.LayoutParams resultTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // One 20-unit padding, converted by WindowUtils.toPixels, sets the inner padding and the
        // top and bottom margins; side margins are three times it, so the text box is narrower
        // than the buttons.
        int paddingPX = (int) WindowUtils.toPixels(20, getContext());
        resultTextParams.topMargin = paddingPX;
        resultTextParams.rightMargin = 3 * paddingPX;
        resultTextParams.leftMargin = 3 * paddingPX;
        resultTextParams.bottomMargin = paddingPX;
        resultText.setPadding(paddingPX, paddingPX, paddingPX, paddingPX);
        resultText.setMaxLines(3);
        // The box is always three lines tall whatever the value; longer text is cut off with the
        // marquee ellipsize mode.
        resultText.setLines(3);
        resultText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        resultTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        resultText.setLayoutParams(resultTextParams);
        resultText.setTextColor(context.getResources().getColor(R.color.barcode_result_stroke));
        // Stays hidden until onBarcodeRead, or a non-empty result message applied in updateViews,
        // shows it.
        resultText.setVisibility(INVISIBLE);
        container.addView(resultText);

        // Re-scan / Done button layout
        resultButtons = new LinearLayout(getContext());
        resultButtons.setOrientation(HORIZONTAL);

        RelativeLayout.LayoutParams resultButtonsParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        resultButtonsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        resultButtons.setLayoutParams(resultButtonsParams);

        // Add re-scan button
        rescanButton = new Button(context);
        resultButtons.addView(rescanButton);
        rescanButton.setText(cortexScanner.getSettings().getRescanLabel());
        // Zero width with weight 1 on both rescan and confirm splits the row into two equal
        // halves.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        rescanButton.setLayoutParams(params);
        // Re-scan clears corner views and resets the duplicate filter so the same barcode can be
        // read again, hides the result views, reapplies the config, then resumes scanning. Because
        // updateViews runs after the hide, a configured non-empty result message makes the text
        // visible again.
        rescanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCornerViews();
                cortexScanner.resetDuplicateFilter();
                resultText.setVisibility(INVISIBLE);
                resultButtons.setVisibility(INVISIBLE);
                updateViews();
                cortexScanner.setPaused(false);
                cortexScanner.startScanning();
            }
        });

        // Add confirm button
        confirmButton = new Button(context);
        confirmButton.setText(cortexScanner.getSettings().getConfirmLabel());
        params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        confirmButton.setLayoutParams(params);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the result the scanner holds for confirmation and emits it to JS; the
                // result text and buttons are left as they are.
                BarcodeData data = cortexScanner.consumePendingResult();
                CortexEventEmitter.emitBarcode(CortexView.this, data);
            }
        });
        resultButtons.addView(confirmButton);
        resultButtons.setVisibility(INVISIBLE);
        container.addView(resultButtons);


        // ===== Report button layout START
        submitLayout = new LinearLayout(getContext());
        submitLayout.setOrientation(HORIZONTAL);

        RelativeLayout.LayoutParams submitLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        submitLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        submitLayout.setLayoutParams(submitLayoutParams);

        // Add submit button
        submitButton = new Button(context);
        submitButton.setText(cortexScanner.getSettings().getConfirmLabel());
        params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        submitButton.setLayoutParams(params);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops scanning, then drains every pending read from the scanner and emits them
                // to JS as one list.
                cortexScanner.stopScanning();
                List<BarcodeData> barcodeList = cortexScanner.drainPendingResults();

                CortexEventEmitter.emitBarcodes(CortexView.this, barcodeList);
            }
        });
        submitLayout.addView(submitButton);
        submitLayout.setVisibility(INVISIBLE);
        container.addView(submitLayout);
        // ===== Report button layout END

        updateViews();

    }


    private void clearCornerViews() {
        // Removal runs as a task posted to the scanner's handler, not at once, so corner views can
        // still be present right after this method returns.
        cortexScanner.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The iterator's remove drops each entry during the loop, which a for-each loop
                // could not do without a ConcurrentModificationException; each view also leaves
                // the container, which is then redrawn.
                for (Iterator<CornerView> iterator = cornerViews.listIterator(); iterator.hasNext(); ) {
                    CornerView v = iterator.next();
                    iterator.remove();
                    container.removeView(v);
                    container.invalidate();
                }
            }
        });
    }

    private void requestCameraPermission(Context context) {
        // Runtime permission prompts exist only from API level M; below it nothing is requested
        // here. The request goes through MainActivity with code 41 and this view as the listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
                ((MainActivity) AppManager.getInstance().getActivity()).requestPermissions(CAMERA_PERMISSION, 41, CortexView.this);
            }
        }
    }

    @Override
    public void onCornersDetected(List<int[]> rectanglesForImage) {

    }

    @Override
    public void onCornersReceived(int[] rect) {
        LogUtil.debug(LogTags.of("NativeUIModule", "CortexScanner"), "CortexView receivedBarcodeCorners=" + rect, LogDestination.CONSOLE_ONLY, CortexView.class);

        cortexScanner.getSettings().isShowList();
    }

    /**
     * Forwards the read to JS at once, without touching the result views.
     */
    @Override
    public void onBarcodeEmitted(BarcodeData barcode) {
        LogUtil.debug(LogTags.of("NativeUIModule", "CortexScanner"), "CortexView onEmitBarCodeReadEvent=" + barcode.getBarcodeValue(), LogDestination.CONSOLE_ONLY, CortexView.class);

        CortexEventEmitter.emitBarcode(this, barcode);
    }

    /**
     * Shows the value and the re-scan and confirm row only when showResultText is on, replacing
     * any earlier text; otherwise the read is only logged here.
     */
    @Override
    public void onBarcodeRead(BarcodeData barcode) {
        LogUtil.debug(LogTags.of("NativeUIModule", "CortexScanner"), "CortexView onBarcodeRead=" + barcode.getBarcodeValue(), LogDestination.CONSOLE_ONLY, CortexView.class);
        if (cortexScanner.getSettings().isShowResultText()) {
            resultText.setText(barcode.getBarcodeValue());
            resultText.setVisibility(VISIBLE);
            resultButtons.setVisibility(VISIBLE);
        }

    }

    /**
     * Wraps the array as a fixed-size list and emits the whole batch to JS.
     */
    @Override
    public void onBarcodesRead(BarcodeData[] barcodeList) {
        CortexEventEmitter.emitBarcodes(this, Arrays.asList(barcodeList));
    }

    public com.codecorp.c.a getCortexDecoderLibrary() {
        return cortexScanner.getScanner();
    }

    public BarcodeScanner getCortexScanner() {
        return this.cortexScanner;
    }

    public ScannerConfig getScannerConfiguration() {
        return cortexScanner.getSettings();
    }

    /**
     * Returns true, marking the result as handled, for request codes 43 and 41 whatever was
     * granted, and false for any other code.
     */
    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 43) {
            if (grantResults.length > 0 && grantResults.length == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                }
            }
            return true;
        }
        if (requestCode == 41) {
            if (grantResults.length > 0 && grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Copies the current ScannerConfig values onto the views, which keep those copies, so run it
     * again after settings change.
     */
    public void updateViews() {
        final ScannerConfig settings = cortexScanner.getSettings();

        // getCornerPoints gives null when no usable region is set; RegionOverlay then centers a
        // default 150-unit box on the screen.
        regionOverlay.setRegion(settings.getCornerPoints());
        // The overlay's visibility follows showResultText, not a separate flag.
        regionOverlay.setVisibility(settings.isShowResultText() ? VISIBLE : INVISIBLE);
        scanButton.setVisibility(settings.isShowScanButton() ? VISIBLE : INVISIBLE);
        scanButton.setText(settings.getScanLabel());
        rescanButton.setText(settings.getRescanLabel());
        confirmButton.setText(settings.getConfirmLabel());
        submitButton.setText(settings.getConfirmLabel());
        // A non-empty configured message shows the text and replaces any barcode value that
        // onBarcodeRead put there; a null or empty one hides it.
        resultText.setVisibility(settings.hasResultMessage() ? VISIBLE : INVISIBLE);
        resultText.setText(settings.getResultMessage());

        // Corner views are added back to the container only when showList is on.
        if (settings.isShowList()) {
            for (CornerView v : cornerViews) {
                container.addView(v);
            }
        }
        // Submit row visibility follows reportEnabled; its button shares the confirm label set
        // above.
        submitLayout.setVisibility(settings.isReportEnabled() ? VISIBLE : INVISIBLE);
    }


}
