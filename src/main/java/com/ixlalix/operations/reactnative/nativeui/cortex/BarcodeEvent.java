/*
 * Builds the single-barcode scanner event sent to JS, tagged with the id of the view that read it.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/**
 * The view event onBarcodeRead for one barcode: {barcodeValue, barcodeType}.
 */
public class BarcodeEvent extends Event<BarcodeEvent> {

    private final BarcodeData barcode;

    private BarcodeEvent(int viewTag, BarcodeData barcode) {
        super(viewTag);
        this.barcode = barcode;
    }

    public static BarcodeEvent create(int viewTag, BarcodeData barcode) {
        return new BarcodeEvent(viewTag, barcode);
    }

    /**
     * BarcodesEvent also calls this, so one barcode and a batch of barcodes use the same two keys.
     */
    static WritableMap toMap(BarcodeData barcode) {
        WritableMap map = Arguments.createMap();
        map.putString("barcodeValue", barcode.getBarcodeValue());
        map.putString("barcodeType", barcode.getBarcodeType());
        return map;
    }

    @Override
    public String getEventName() {
        // The name comes from the view manager's ScannerEvent, so it matches the event that
        // manager registers.
        return CortexScanningViewManager.ScannerEvent.EVENT_ON_BARCODE_READ.toString();
    }

    @Override
    protected WritableMap getEventData() {
        return toMap(barcode);
    }
}
