/*
 * Native module that lets JS act on a mounted Cortex scanner view through its React view tag. It
 * can accept the pending barcode or all pending barcodes, clear them, rescan, or release the
 * scanner. Each method logs the request and queues a UIBlock on UIManagerModule, so the work runs
 * later on the UI thread, where the tag is resolved to a CortexView and its BarcodeScanner is
 * called. Accepted results reach JS as events sent through the UIManager's event dispatcher. The
 * callbacks only report whether the operation ran.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

import java.util.List;

public class CortexScanningModule extends ReactContextBaseJavaModule {

  /**
   * Prefix for the messages passed to error callbacks.
   */
  private static final String TAG = "CortexScanningModule";

  public CortexScanningModule(@NonNull ReactApplicationContext reactContext) {

    super(reactContext);

    LogUtil.debug(LogTags.compose("NativeUIModule", "CortexScanner"), "Init CortexScanningModule()", LogDestination.CONSOLE_ONLY, this.getClass());
  }


  /**
   * Takes the one pending result from the scanner and emits it as a BarcodeEvent for this view.
   * When the tag resolves to no view, neither callback is invoked here, unlike the other callback
   * methods in this module, which still call success.
   */
  @ReactMethod
  public void acceptBarcode(int viewTag,Callback success, Callback error) {

    LogUtil.debug(LogTags.compose("NativeUIModule", "CortexScanner"), "CortexScanningModule AcceptBarcode on viewTag=" + viewTag, LogDestination.CONSOLE_ONLY, this.getClass());

    getReactApplicationContext()
      .getNativeModule(UIManagerModule.class)
      .addUIBlock(new UIBlock() { //NOSONAR

        @Override
        public void execute(@NonNull NativeViewHierarchyManager nativeViewHierarchyManager) {
          try {
            // A view of another type makes the cast throw, and the catch reports that through the
            // error callback with the exception message.
            final CortexView view = (CortexView) nativeViewHierarchyManager.resolveView(viewTag);
            if (view != null) {

              final BarcodeData barcodeData = view.getCortexScanner().consumePendingResult();

              // With nothing pending, no event is sent but success is still invoked, so the
              // callback alone does not tell JS whether a barcode was delivered.
              if (barcodeData != null) {
                final BarcodeEvent event = BarcodeEvent.create(viewTag, barcodeData);
                getReactApplicationContext().getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(event);
              }
              success.invoke();
            }
          } catch (final Exception e) {
            error.invoke(TAG + ".acceptBarcode() failed: " + e.getMessage());
          }
        }
      });
  }


  /**
   * Drains every pending result into a single BarcodesEvent. An empty but non-null list is still
   * dispatched, and success is called even when no view matches the tag.
   */
  @ReactMethod
  public void acceptBarcodes(int viewTag, Callback success, Callback error) {

    LogUtil.debug(LogTags.compose("NativeUIModule", "CortexScanner"), "CortexScanningModule AcceptBarcodes on viewTag=" + viewTag, LogDestination.CONSOLE_ONLY, this.getClass());

    getReactApplicationContext().getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() { //NOSONAR
      @Override
      public void execute(@NonNull NativeViewHierarchyManager nativeViewHierarchyManager) {
        try {
          final CortexView view = (CortexView) nativeViewHierarchyManager.resolveView(viewTag);
          if (view != null) {
            final List<BarcodeData> barcodeData = view.getCortexScanner().drainPendingResults();

            if (barcodeData != null) {
              final BarcodesEvent event = BarcodesEvent.create(viewTag, barcodeData);
              getReactApplicationContext().getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(event);
            }
          }
          success.invoke();
        } catch (final Exception e) {
          error.invoke(TAG + ".acceptBarcodes() failed: " + e.getMessage());
        }
      }
    });
  }

  @Override
  @NonNull
  public String getName() {
    // Name under which JS finds this module among the native modules.
    return "CortexScanningModule";
  }


  @ReactMethod
  public void clearBarcodes(int viewTag, Callback success, Callback error) {
    LogUtil.debug(LogTags.compose("NativeUIModule", "CortexScanner"), "CortexScanningModule ClearBarcode on viewTag=" + viewTag, LogDestination.CONSOLE_ONLY, this.getClass());

    getReactApplicationContext()
      .getNativeModule(UIManagerModule.class)
      .addUIBlock(new UIBlock() { //NOSONAR
        @Override
        public void execute(@NonNull NativeViewHierarchyManager nativeViewHierarchyManager) {
          try {
            final CortexView view = (CortexView) nativeViewHierarchyManager.resolveView(viewTag);
            if (view != null) {
              // Discards pending results without emitting any event.
              view.getCortexScanner().clearPendingResults();
            }
            success.invoke();
          } catch (final Exception e) {
            error.invoke(TAG + ".clearBarcodes() failed: " + e.getMessage());
          }
        }
      });
  }


  /**
   * Fire-and-forget: JS gets no callback, and failures are only printed as a stack trace.
   */
  @ReactMethod
  public void releaseScanner(int viewTag) {

    LogUtil.debug(LogTags.compose("NativeUIModule", "CortexScanner"), "Release CortexScanningModule with viewTag=" + viewTag, LogDestination.CONSOLE_ONLY, this.getClass());

    getReactApplicationContext()
      .getNativeModule(UIManagerModule.class)
      .addUIBlock(new UIBlock() { //NOSONAR
        @Override
        public void execute(@NonNull NativeViewHierarchyManager nativeViewHierarchyManager) {
          try {
            final CortexView view = (CortexView) nativeViewHierarchyManager.resolveView(viewTag);
            if (view != null) {
              view.getCortexScanner().release();
            }
          } catch (final Exception e) {
            e.printStackTrace();
          }
        }
      });
  }


  @ReactMethod
  public void rescanBarcode(int viewTag, Callback success, Callback error) {

    LogUtil.debug(LogTags.compose("NativeUIModule", "CortexScanner"), "CortexScanningModule ReScanBarcode on viewTag=" + viewTag, LogDestination.CONSOLE_ONLY, this.getClass());

    getReactApplicationContext()
      .getNativeModule(UIManagerModule.class)
      .addUIBlock(new UIBlock() { //NOSONAR
        @Override
        public void execute(@NonNull NativeViewHierarchyManager nativeViewHierarchyManager) {
          try {
            final CortexView view = (CortexView) nativeViewHierarchyManager.resolveView(viewTag);
            if (view != null) {
              // success only means that startScanning returned without throwing.
              view.getCortexScanner().startScanning();
            }
            // Success is also reported when no view matches the tag, since only an exception leads
            // to the error callback.
            success.invoke();
          } catch (final Exception e) {
            error.invoke(TAG + ".rescanBarcode() failed: " + e.getMessage());
          }
        }
      });
  }

}
