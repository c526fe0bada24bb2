package com.ixlalix.operations.reactnative.nativeui.cortex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.eudr.R;
import com.ixlalix.operations.utils.WindowUtils;

import java.util.List;

/**
 * Draw a clear overlay that provides a visual indication to the operator of the region
 * the Cortex scanner is automatically scanning for barcodes (note, this view is not passed to the decoder).
 */
public class RegionOverlay extends View {
    private Paint fillPaint;
    private Paint strokePaint;
    Context context;
    int width;
    int top;
    int left;
    int height;

    public RegionOverlay(Context context) {
        super(context);
        this.context = context;
        width = 0;
        top = 0;
        left = 0;
        height = 0;

        // Get the color scheme from the project settings.
        Resources r = this.getResources();

        // Set up the fill and stroke paints.
        fillPaint = new Paint();
        fillPaint.setColor(r.getColor(R.color.picklist_fill));
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(r.getColor(R.color.picklist_stroke));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4f);
    }

    private void drawRegion(Canvas canvas, int color) {
        // Right and bottom edges are left + width and top + height.
        RectF rect = new RectF(left, top, left + width, top + height);


        // Draw the fill for the box
        canvas.drawRoundRect(rect, 18f, 18f, fillPaint);

        // Inset by 2, half the 4 px stroke width, so the outline stays inside the fill.
        rect.inset(2f, 2f);

        // Draw the outline for the box
        canvas.drawRoundRect(rect, 18f, 18f, strokePaint);
    }

    /**
     * Values are read as left, top, width, height in pixels. This doesn't invalidate, so the new
     * region shows on the next draw.
     */
    public void setRegion(List<Integer> rect) {

        if (rect == null || rect.size() != 4) {
            // A region was not specified, so default to an area in the center of the screen that is 150x150
            width = (int) WindowUtils.toPixels(150, context);
            height = (int) WindowUtils.toPixels(150, context);

            // Get the full size of the screen
            DisplayMetrics displayMetrics = new DisplayMetrics();
            AppManager.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Centres the box on the display. Example: width 1080 and a 150 px box give left = 540
            // − 75 = 465.
            int width2 = displayMetrics.widthPixels;
            int height2 = displayMetrics.heightPixels;

            // Calculate the left, top edges of the box so it'll be in the center
            this.left = (int) ((width2 / 2) - (width / 2f));
            this.top = (int) ((height2 / 2) - (height / 2f));
        } else {
            // Use the passed in value from the prop if it was specified
            this.left = rect.get(0);
            this.top = rect.get(1);
            this.width = rect.get(2);
            this.height = rect.get(3);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager nothing is drawn.
        if (wm == null) {
            return;
        }

        drawRegion(canvas, 0);
    }
}
