/*
 * Callbacks through which a scanner reports corner geometry, single reads, reads meant for
 * emission and batches of reads; CortexView implements them.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import java.util.List;

public interface CortexListener {

    void onCornersDetected(List<int[]> rectanglesForImage);

    void onCornersReceived(int[] receivedBarcodeCorners);

    void onBarcodeEmitted(BarcodeData bcData);

    void onBarcodeRead(BarcodeData bcData);

    void onBarcodesRead(BarcodeData[] bcArray);

}
