// Stand-in for the barcode scanner SDK's licence callback (shrunk name f.a), which can't run here.
package com.codecorp.f;

public interface a {
    void a(b_2 status);
}
