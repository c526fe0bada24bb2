/*
 * Holds the scanner's options with their defaults; they are set one by one from outside and read
 * back through the getters by the views and the debouncer. Most setters only store a value, but
 * setCornerPoints also applies a crop region to the decoder at once, so the decoder given to the
 * constructor must be in place before it is called. Label getters fall back to fixed texts when a
 * null label was set, getCornerPoints hides an unusable region behind null, and isMultiRead
 * combines two flags. toString lists every declared field with its value through reflection.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import android.util.DisplayMetrics;

import com.ixlalix.operations.core.AppManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScannerConfig {

    // All the options passed in
    private final String logTag = ScannerConfig.class.getSimpleName();

    /**
     * Null by default; hasResultMessage treats null and empty alike, and CortexView shows the text
     * only for a non-empty message.
     */
    private String resultMessage = null;
    private boolean beepEnabled = false;
    private boolean reportEnabled = false;
    private boolean continuous = true;
    private boolean vibrate = false;
    /**
     * Window in milliseconds within which ReadDebouncer treats a repeated barcode string as
     * recent; 60000 is one minute.
     */
    private int duplicateWindowMs = 60000;

    private int retryCount = 0;
    private boolean multiRead = false;
    /**
     * Defaults to true, which by itself makes isMultiRead false whatever multiRead holds.
     */
    private boolean suppressDuplicates = true;
    private int scanTimeoutMs = 5000;
    private int scanLimit = 50;

    private List<String> allowedCodes = new ArrayList<String>();
    private List<String> ignoredCodes = new ArrayList<String>();

    private boolean torchEnabled = false;
    private boolean vibrateOnRead = false;
    private boolean showCorners = false;
    private boolean autoConfirm = false;
    private boolean showScanButton = false;
    private boolean userConfirmationRequired = false;
    private boolean checkDigitEnabled = false;
    private boolean enableAllBarcodes = false;
    private boolean filterGS1Identifier = false;
    private boolean scanningWindowMode = true;

    // Label button with different text
    private String scanLabel = "SCAN";
    /**
     * Setters may store null here; getRescanLabel and getConfirmLabel then return these same
     * default texts.
     */
    private String rescanLabel = "RE-SCAN";
    private String confirmLabel = "OK";




    // Show/hide UI elements (e.g. confirm buttons)
    private boolean showResultText = true;
    private boolean showConfirmButton = true;
    private boolean showList = true;

    // Controls the cropped area factor from which to Scan barcodes
    private List<Integer> cornerPoints = new ArrayList<>();

    // The decoder we'll be applying our options to
    private com.codecorp.c.a decoder;

    /**
     * Keeps the decoder that setCornerPoints configures; it is dereferenced there with no null
     * check, so it must be non-null before a region is set.
     */
    public ScannerConfig(com.codecorp.c.a decoderLibrary) {
        this.decoder = decoderLibrary;
    }


    // Returns true when no usable region is set; the first non-zero value decides
    private boolean isValidCorners(List<Integer> cornerPoints) {

        // Anything other than exactly four values means no region. For four values the first
        // non-zero one counts: [0, 40, 200, 100] gives false, [0, 0, 0, 0] and [-1, 40, 200, 100] true.
        if (cornerPoints == null || cornerPoints.size() != 4) {
            return true;
        } else {
            Iterator<Integer> iterator = cornerPoints.iterator();
            while (iterator.hasNext()) {
                int i = iterator.next();
                if (i < 0) {
                    return true;
                } else if (i > 0) {
                    return false;
                }
            }
            return true;
        }
    }


    // MARK: SETTERS
    public void setBeepEnabled(boolean beepEnabled) {
        this.beepEnabled = beepEnabled;
    }

    public void setShowList(boolean showList) {
        this.showList = showList;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setShowScanButton(boolean showScanButton) {
        this.showScanButton = showScanButton;
    }

    public void setScanLabel(String scanLabel) {
        this.scanLabel = scanLabel;
    }

    public void setShowResultText(boolean showResultText) {
        this.showResultText = showResultText;
    }


    /**
     * Stores the list as given and pushes a matching crop setting to the decoder straight away;
     * getCornerPoints later returns the list only if it is usable.
     */
    public void setCornerPoints(List<Integer> cornerPoints) {
        this.cornerPoints = cornerPoints;

        // isValidCorners is true when there is no usable region; then the four bound values go to
        // the decoder as 0, along with P0(false) and M1(1), while the region branch never calls
        // M1.
        if (isValidCorners(cornerPoints)) {

            decoder.D1(0);
            decoder.E1(0);
            decoder.F1(0);
            decoder.C1(0);
            decoder.P0(false);
            decoder.M1(1);

        } else {
            com.codecorp.util.d_2 decoderBounds = decoder.x0();

            int screenWidth = decoderBounds.a;
            int screenHeight = decoderBounds.b;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            AppManager.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.widthPixels;
            // Scale factor from display pixels to decoder units: screenHeight over the display's
            // widthPixels, which is kept in a variable named height. With screenHeight 1920 and
            // widthPixels 1080 it is about 1.778.
            double ratio = (double)screenHeight / height;
            // Each value is scaled and truncated: [100, 200, 300, 400] gives left 177, top 355,
            // right 533, bottom 711.
            int top = (int)(cornerPoints.get(1) * ratio);
            int bottom = (int)(cornerPoints.get(3) * ratio);
            int right =  (int)(cornerPoints.get(2) * ratio);
            int left = (int)(cornerPoints.get(0) * ratio);

            // With the numbers above, x = 1920 - 177 - 533 = 1210 and y = 355.
            int x = screenHeight - left - right;
            int y = top;

            decoder.D1(y);
            decoder.E1(x);
            decoder.F1(bottom);
            decoder.C1(right);
            decoder.P0(true);

        }


    }

    public void setRescanLabel(String rescanLabel) {
        this.rescanLabel = rescanLabel;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public void setDuplicateWindowMs(int duplicateWindowMs) {
        this.duplicateWindowMs = duplicateWindowMs;
    }

    public void setShowConfirmButton(boolean showConfirmButton) {
        this.showConfirmButton = showConfirmButton;
    }

    public void setAutoConfirm(boolean autoConfirm) {
        this.autoConfirm = autoConfirm;
    }

    public void setConfirmLabel(String confirmLabel) {
        this.confirmLabel = confirmLabel;
    }

    public void setMultiRead(boolean multiRead) {
        this.multiRead = multiRead;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }


    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    public void setSuppressDuplicates(boolean suppressDuplicates) {
        this.suppressDuplicates = suppressDuplicates;
    }

    public void setUserConfirmationRequired(boolean userConfirmationRequired) {
        this.userConfirmationRequired = userConfirmationRequired;
    }

    public void setCheckDigitEnabled(boolean checkDigitEnabled) {
        this.checkDigitEnabled = checkDigitEnabled;
    }

    public void setEnableAllBarcodes(boolean enableAllBarcodes) {
        this.enableAllBarcodes = enableAllBarcodes;
    }

    public void setFilterGS1Identifier(boolean filterGS1Identifier) {
        this.filterGS1Identifier = filterGS1Identifier;
    }

    public void setScanningWindowMode(boolean scanningWindowMode) {
        this.scanningWindowMode = scanningWindowMode;
    }

    // MARK: GETTERS
    public String getConfirmLabel() {
        if (this.confirmLabel == null) {
            return "OK";
        }
        return this.confirmLabel;
    }

    public String getScanLabel() {
        return scanLabel == null ? "SCAN" : scanLabel;
    }

    /**
     * True when a read waits for the user's confirmation instead of going to JS at once.
     */
    public boolean shouldStoreResults() {
        return userConfirmationRequired;
    }

    public boolean isBeepEnabled() {
        return beepEnabled;
    }

    public boolean isSuppressDuplicates() {
        return suppressDuplicates;
    }

    public int getScanLimit() {
        return scanLimit;
    }

    public List<String> getIgnoredCodes() {
        return ignoredCodes;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * Returns null in place of a list with no usable region, such as one whose size is not four or
     * whose first non-zero value is negative; RegionOverlay then draws its default centered box.
     */
    public List<Integer> getCornerPoints() {
        return isValidCorners(cornerPoints) ? null : cornerPoints;
    }

    public String getRescanLabel() {
        if (this.rescanLabel == null) {
            return "RE-SCAN";
        }
        return this.rescanLabel;
    }

    public int getDuplicateWindowMs() {
        return duplicateWindowMs;
    }

    public boolean hasResultMessage() {
        return !(resultMessage == null) && resultMessage.length() > 0;
    }

    /**
     * True only when multiRead is on and suppressDuplicates is off; with the defaults (false,
     * true) it is false.
     */
    public boolean isMultiRead() {
        return multiRead && !suppressDuplicates;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public boolean isShowList() {
        return showList;
    }

    public boolean isShowScanButton() {
        return showScanButton;
    }

    public boolean isShowResultText() {
        return showResultText;
    }

    public boolean isContinuous() {
        return continuous;
    }

    public boolean isAutoConfirm() {
        return this.autoConfirm;
    }

    /**
     * Reflection walks every field declared in this class, private ones included, and prints each
     * as name and value on its own line, logTag and the decoder among them. Field.get is called
     * from inside ScannerConfig itself, so the access check allows the private fields.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        String newLine = System.getProperty("line.separator");

        result.append( ScannerConfig.class.getName() );
        result.append( " Object {" );
        result.append(newLine);

        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = ScannerConfig.class.getDeclaredFields();

        //print field names paired with their values
        for ( Field field : fields  ) {
            result.append("  ");
            try {
                result.append( field.getName() );
                result.append(": ");
                //requires access to private field:
                result.append( field.get(this) );
            } catch ( IllegalAccessException ex ) {
                // On failure the name and separator are already appended, so that line ends with
                // no value and the loop goes on.
                System.out.println(ex);
            }
            result.append(newLine);
        }
        result.append("}");

        return result.toString();
    }

    public void setScanTimeoutMs(int scanTimeoutMs) {
        this.scanTimeoutMs = scanTimeoutMs;
    }


    public void setScanLimit(int scanLimit) {
        this.scanLimit = scanLimit;
    }


    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }


    /**
     * Null leaves the current list untouched; otherwise its contents are replaced by the given
     * elements, so later changes to the caller's list do not reach this one.
     */
    public void setIgnoredCodes(List<String> ignoredCodes) {
        if(ignoredCodes != null) {
            this.ignoredCodes.clear();
            this.ignoredCodes.addAll(ignoredCodes);
        }
    }

    public void setShowCorners(boolean showCorners) {
        this.showCorners = showCorners;
    }




    /**
     * Same rule as setIgnoredCodes: null is ignored, and anything else replaces the contents of
     * the existing list.
     */
    public void setAllowedCodes(List<String> allowedCodes) {
        if(allowedCodes != null) {
            this.allowedCodes.clear();
            this.allowedCodes.addAll(allowedCodes);
        }
    }
}
