// Stand-in for the barcode scanner SDK's image size (shrunk name util.d_2), which can't run here: a width and height.
package com.codecorp.util;

public class d_2 {
    public final int a;
    public final int b;

    public d_2(int width, int height) {
        a = width;
        b = height;
    }
}
