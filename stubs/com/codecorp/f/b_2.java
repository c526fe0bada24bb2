// Stand-in for the barcode scanner SDK's licence status (shrunk name f.b_2), which can't run here.
package com.codecorp.f;

public enum b_2 {
    LicenseStatus_LicenseValid, LicenseStatus_LicenseExpired, LicenseStatus_LicenseInvalid
}
