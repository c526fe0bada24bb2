package com.ixlalix.operations.reactnative.nativeui.cortex;

/**
 * The symbologies the scanner can switch on and off; the names are the ones JS passes in
 * enabledBarcodes and disabledBarcodes.
 */
public enum BarcodeType {
    australia_post, aztec, canada_post, codabar, codablockf, code11, code128, code32, code39, code49, code93,
    composite_code, data_matrix, dot_code, dutch_post, ean13, ean8, grid_matrix, gs1_databar, hanxin_code,
    hong_kong_2_of_5, iata_2_of_5, interleaved_2_of_5, japan_post, korea_post, matrix_2_of_5, maxi_code, micropdf417,
    microqr, msi_plessey, nec_2_of_5, pdf417, plessey, qr_code, royal_mail, straight_2_of_5, telepen, trioptic, upca,
    upce, upu, usps_intelligent_mail, usps_planet, usps_postnet
}
