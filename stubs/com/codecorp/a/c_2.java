// Stand-in for the barcode scanner SDK's camera focus mode (shrunk name a.c_2), which can't run here.
package com.codecorp.a;

public enum c_2 {
    Focus_Auto
}
