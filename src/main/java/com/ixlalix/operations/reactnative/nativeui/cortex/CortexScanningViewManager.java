/*
 * View manager for the CortexScannerView component. It creates a CortexView per instance and
 * registers the direct events that the scanner module dispatches. Each JS prop is written into the
 * view's scanner configuration, and some props are also applied directly to the scanner or the
 * decoder library. Props that change labels, buttons, hint text or corner points call updateViews
 * afterwards so the view redraws from the new configuration. The others only store the setting,
 * apart from the direct scanner and library calls.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CortexScanningViewManager extends SimpleViewManager<CortexView> {

  /**
   * The component name this manager is registered under for JS.
   */
  private static final String REACT_CLASS = "CortexScannerView";
  private final String TAG = CortexScanningViewManager.class.getSimpleName();

  @Override
  protected CortexView createViewInstance(@NonNull ThemedReactContext themedReactContext) {

    return new CortexView(themedReactContext);
  }


  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    MapBuilder.Builder builder = MapBuilder.builder();
    for (ScannerEvent event : ScannerEvent.values()) {
      builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
    }
    return builder.build();
  }


  @Override
  @NonNull
  public String getName() {
    return REACT_CLASS;
  }


  @ReactProp(name = "acceptBarcodeButtonText")
  public void setAcceptBarcodeButtonText(CortexView cortexView, final String text) {
    cortexView.getScannerConfiguration().setConfirmLabel(text);
    cortexView.updateViews();
  }


  @ReactProp(name = "beepNativeEnabled")
  public void setBeepNativeEnabled(CortexView cortexView, final boolean enable) {
    cortexView.getScannerConfiguration().setBeepEnabled(enable);
    // Besides setting the shared beep flag, this also passes the value to the decoder library
    // through J0.
    cortexView.getCortexDecoderLibrary().J0(enable);
  }


  @ReactProp(name = "beepSuccessEnabled")
  public void setBeepSuccessEnabled(CortexView cortexView, final boolean enable) {
    // Writes the same beep flag as beepNativeEnabled, so whichever of the two props is applied
    // last decides it. This one does not tell the decoder library.
    cortexView.getScannerConfiguration().setBeepEnabled(enable);
  }


  @ReactProp(name = "checkDigitEnabled")
  public void setCheckDigitEnabled(CortexView cortexView, final boolean enable) {
    cortexView.getScannerConfiguration().setCheckDigitEnabled(enable);
  }


  @ReactProp(name = "continuousScan")
  public void setContinuousScan(CortexView cortexView, final boolean enable) {
    cortexView.getScannerConfiguration().setContinuous(enable);
    cortexView.updateViews();
  }


  @ReactProp(name = "continuousScanIdleTimeout", defaultInt = 5000)
  public void setContinuousScanIdleTimeout(CortexView cortexView, final int idleTimeout) {
    // React passes the default 5000 when the prop is absent or removed; the value is stored as the
    // configuration's scan timeout.
    cortexView.getScannerConfiguration().setScanTimeoutMs(idleTimeout);
  }


  @ReactProp(name = "continuousScanInterval", defaultInt = 50)
  public void setContinuousScanInterval(CortexView cortexView, final int interval) {
    // Stored as the configuration's scan limit, 50 by default.
    cortexView.getScannerConfiguration().setScanLimit(interval);
  }


  @ReactProp(name = "differentSymbolTimeout", defaultInt = 0)
  public void setDifferentSymbolTimeout(CortexView cortexView, final int differentSymbolTimeout) {
    // Stored as the retry count, 0 by default.
    cortexView.getScannerConfiguration().setRetryCount(differentSymbolTimeout);
  }


  @ReactProp(name = "disabledBarcodes")
  public void setDisabledBarcodes(CortexView cortexView, final ReadableArray disabledTypes) {

    final List<String> dissabledBarcodes = new ArrayList<>();

    BarcodeScanner cortexScanner = cortexView.getCortexScanner();

    // Null entries and names that BarcodeScanner.isBarcodeType rejects are dropped without an
    // error.
    for (int i = 0; disabledTypes != null && i < disabledTypes.size(); i++) {
      final String type = disabledTypes.getString(i);
      if (type != null && BarcodeScanner.isBarcodeType(type)) {
        dissabledBarcodes.add(type);
      }
    }

    // A null array yields an empty list, which still replaces the stored ignored codes before the
    // listed types are disabled on the scanner.
    cortexView.getScannerConfiguration().setIgnoredCodes(dissabledBarcodes);
    cortexScanner.enableBarcodeTypes(dissabledBarcodes, false);
  }


  @ReactProp(name = "enableAllBarcodes")
  public void setEnableAllBarcodes(CortexView cortexView, final Boolean enableAllBarcodes) {

    // Null counts as false. False only records the flag and does not disable types that were
    // already enabled.
    boolean isTrue = enableAllBarcodes != null && enableAllBarcodes;
    cortexView.getScannerConfiguration().setEnableAllBarcodes(isTrue);

    if (isTrue)
      cortexView.getCortexScanner().enableUnlistedBarcodeTypes();
  }


  @ReactProp(name = "enabledBarcodes")
  public void setEnabledBarcodes(CortexView cortexView, final ReadableArray enabledTypes) {

    BarcodeScanner cortexScanner = cortexView.getCortexScanner();
    final List<String> enabledBarcodes = new ArrayList<>();

    for (int i = 0; enabledTypes != null && i < enabledTypes.size(); i++) {
      final String type = enabledTypes.getString(i);
      if (type != null && BarcodeScanner.isBarcodeType(type)) {
        enabledBarcodes.add(type);
      }
    }

    // Replaces the allowed codes with the filtered list, then enables those types on the scanner,
    // filtered the same way as disabledBarcodes.
    cortexView.getScannerConfiguration().setAllowedCodes(enabledBarcodes);
    cortexScanner.enableBarcodeTypes(enabledBarcodes, true);
  }


  @ReactProp(name = "filterGS1Identifier")
  public void setFilterGS1Identifier(CortexView cortexView, final boolean filterGS1Identifier) {
    cortexView.getScannerConfiguration().setFilterGS1Identifier(filterGS1Identifier);
  }


  @ReactProp(name = "highlightScannedBarcode", defaultBoolean = true)
  public void setHighlightScannedBarcode(CortexView cortexView, final boolean highlightScannedBarcode) {
    // Stored as whether corners are shown; on by default.
    cortexView.getScannerConfiguration().setShowCorners(highlightScannedBarcode);

    cortexView.getCortexScanner().getScanner();

  }


  @ReactProp(name = "hintText")
  public void setHintText(CortexView cortexView, final String text) {
    cortexView.getScannerConfiguration().setResultMessage(text);
    cortexView.updateViews();
  }


  @ReactProp(name = "manualScanningButton")
  public void setManualScanningButton(CortexView cortexView, final boolean enable) {
    cortexView.getScannerConfiguration().setShowScanButton(enable);
    cortexView.updateViews();
  }


  @ReactProp(name = "manualScanningButtonText")
  public void setManualScanningButtonText(CortexView cortexView, final String text) {
    cortexView.getScannerConfiguration().setScanLabel(text);
    cortexView.updateViews();
  }


  @ReactProp(name = "nativeUIItems", defaultBoolean = true)
  public void setNativeUIItems(CortexView cortexView, final boolean value) {
    cortexView.getScannerConfiguration().setShowResultText(value);
    cortexView.updateViews();
  }


  @ReactProp(name = "regionOfInterest")
  public void setRegionOfInterest(CortexView cortexView, final ReadableArray regionOfInterest) {
    // Values are passed on in the given order as the configuration's corner points; a null array
    // stores an empty list.
    List<Integer> indexes = new ArrayList<>();
    for (int i=0; regionOfInterest != null && i<regionOfInterest.size(); i++) {
      Integer index = regionOfInterest.getInt(i);
      if (index!=null){
        indexes.add(index);
      }
    }
    cortexView.getScannerConfiguration().setCornerPoints(indexes);
    cortexView.updateViews();
  }


  @ReactProp(name = "rescanBarcodeButtonText")
  public void setRescanBarcodeButtonText(CortexView cortexView, final String text) {
    cortexView.getScannerConfiguration().setRescanLabel(text);
    cortexView.updateViews();
  }


  @ReactProp(name = "sameSymbolEnabled", defaultBoolean = true)
  public void setSameSymbolEnabled(CortexView cortexView, final boolean enable) {
    // Stored as duplicate suppression, on by default; sameSymbolTimeout sets its window, 60000 by
    // default.
    cortexView.getScannerConfiguration().setSuppressDuplicates(enable);
  }


  @ReactProp(name = "sameSymbolTimeout", defaultInt = 60000)
  public void setSameSymbolTimeout(CortexView cortexView, final int timeout) {
    cortexView.getScannerConfiguration().setDuplicateWindowMs(timeout);
  }


  @ReactProp(name = "scanningWindowMode", defaultBoolean = true)
  public void setScanningWindowMode(CortexView cortexView, final boolean enable) {
    cortexView.getScannerConfiguration().setScanningWindowMode(enable);

    com.codecorp.c.a cortexScanner = cortexView.getCortexScanner().getScanner();
    if (cortexScanner != null) {
      // True sends mode 1 and false sends mode 10 to the scanner through M1. The flag is stored
      // even when no scanner exists yet, and in that case M1 is not called.
      int mode = enable ? 1 : 10;
      cortexScanner.M1(mode);
    }
  }


  @ReactProp(name = "userConfirmationRequired")
  public void setUserConfirmationRequired(CortexView cortexView, final boolean required) {
    // Only stored in the configuration; nothing is redrawn.
    cortexView.getScannerConfiguration().setUserConfirmationRequired(required);
  }

  /**
   * Direct events the view can emit. toString returns the JS event name, which is used both as the
   * export key and as the registration name.
   */
  public enum ScannerEvent {
    EVENT_ON_BARCODE_READ("onBarcodeRead"), EVENT_ON_BARCODES_READ("onBarcodesRead");

    private final String eventName;

    ScannerEvent(final String name) {
      eventName = name;
    }

    @Override
    public String toString() {
      return eventName;
    }
  }
}
