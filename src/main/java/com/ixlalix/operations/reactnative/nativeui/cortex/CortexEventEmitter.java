package com.ixlalix.operations.reactnative.nativeui.cortex;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.List;

/**
 * Sends a CortexView's barcode events to its JS handlers through the UI manager's event dispatcher.
 */
public final class CortexEventEmitter {

    private CortexEventEmitter() {
    }

    /** Nothing is sent for a null barcode (no pending read). */
    public static void emitBarcode(CortexView view, BarcodeData barcode) {
        if (barcode != null) {
            dispatcher(view).dispatchEvent(BarcodeEvent.create(view.getId(), barcode));
        }
    }

    public static void emitBarcodes(CortexView view, List<BarcodeData> barcodes) {
        dispatcher(view).dispatchEvent(BarcodesEvent.create(view.getId(), barcodes));
    }

    private static EventDispatcher dispatcher(CortexView view) {
        return ((ReactContext) view.getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher();
    }
}
