// Stand-in for the barcode scanner SDK's decoder callback (shrunk name c.b_2), which can't run here.
package com.codecorp.c;

import java.util.List;

public interface b_2 {
    /** Corners of several barcodes in one image. */
    void a(List<int[]> corners);

    /** Corners of one barcode. */
    void b(int[] corners);

    /** Number of frames a multi-frame decode took. */
    void c(int frames);

    /** A decode attempt that found nothing. */
    void d(boolean failed);

    void e(com.codecorp.util.b_2 codewords);

    /** One decoded barcode. */
    void f(String data, com.codecorp.g.b_2 symbology);

    /** Several decoded barcodes, parallel arrays. */
    void g(String[] data, com.codecorp.g.b_2[] symbologies);
}
