/*
 * Builds the batch scanner event sent to JS, one entry per barcode, tagged with the id of the view
 * that read them.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

import java.util.List;

/**
 * The view event onBarcodesRead for several barcodes: {barcodes: [{barcodeValue, barcodeType}, ...]}.
 */
public class BarcodesEvent extends Event<BarcodesEvent> {

    private final List<BarcodeData> barcodes;

    private BarcodesEvent(int viewTag, List<BarcodeData> barcodes) {
        super(viewTag);
        this.barcodes = barcodes;
    }

    public static BarcodesEvent create(int viewTag, List<BarcodeData> barcodes) {
        return new BarcodesEvent(viewTag, barcodes);
    }

    @Override
    public String getEventName() {
        return CortexScanningViewManager.ScannerEvent.EVENT_ON_BARCODES_READ.toString();
    }

    @Override
    protected WritableMap getEventData() {
        // Entries keep the list's order; an empty list still sends {barcodes: []}, while a null
        // list fails here, since it is iterated without a check.
        WritableArray array = Arguments.createArray();
        for (BarcodeData barcode : barcodes) {
            // Reuses BarcodeEvent's map so each entry has the same keys as a single read.
            array.pushMap(BarcodeEvent.toMap(barcode));
        }
        WritableMap map = Arguments.createMap();
        map.putArray("barcodes", array);
        return map;
    }
}
