/*
 * Reports whether the device runs at least a given API level; each public check passes a fixed
 * level to checkVersion.
 */
package com.torravio.android.utils.resources;

import android.os.Build;

/**
 * Simple utils to know the android version running on the device
 */
public class VersionUtils {

  public static boolean isPostGingerbreadMr1() {
    return checkVersion(10);
  }

  public static boolean isPostHoneyComb() {
    return checkVersion(11);
  }

  public static boolean isPostHoneyCombMR2() {
    return checkVersion(13);
  }

  public static boolean isPostJellyBean() {
    return checkVersion(16);
  }

  public static boolean isPostJellyBeanMR1() {
    return checkVersion(17);
  }

  public static boolean isPostICS() {
    return checkVersion(14);
  }

  /**
   * The comparison is inclusive: on API 16, checkVersion(16) and checkVersion(14) return true and
   * checkVersion(17) returns false.
   */
  private static boolean checkVersion(int version) {
    return Build.VERSION.SDK_INT >= version;
  }
}
