package com.google.firebase.versioninfo;

import kotlin.KotlinVersion;

/** Detects the Kotlin runtime version bundled with the app. */
public final class VersionInfo {
  /** Returns the Kotlin runtime version or {@code null} if it is not available. */
  public static String getVersion() {
    // Without the Kotlin runtime the class is missing, which yields null.
    try {
      return KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError ex) {
      return null;
    }
  }
}
