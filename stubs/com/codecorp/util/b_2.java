// Stand-in for the barcode scanner SDK's codewords of a decode (shrunk name util.b_2), which can't run here.
package com.codecorp.util;

public class b_2 {}
