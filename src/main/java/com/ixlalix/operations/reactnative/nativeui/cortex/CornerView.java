package com.ixlalix.operations.reactnative.nativeui.cortex;

import android.content.Context;
import android.view.View;

/**
 * Marker view for the corners of a read barcode, kept in CortexView's container.
 */
public class CornerView extends View {

    public CornerView(Context context) {
        super(context);
    }
}
