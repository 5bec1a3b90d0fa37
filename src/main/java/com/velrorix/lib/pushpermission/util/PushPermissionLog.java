/*
 * Static logging helpers that tag output "PushPermission=>" and prefix each message with the
 * bracketed file name. Debug output depends on a flag, while errors are always logged.
 */
package com.velrorix.lib.pushpermission.util;

import android.util.Log;

public class PushPermissionLog {

  /**
   * Starts true, and no code here changes it, so debug messages are always written.
   */
  private static boolean debugEnabled = true;

  private static boolean isDebugEnabled() {
    return debugEnabled;
  }

  public static void debug(String fileName, String message) {
    if (isDebugEnabled()) {
      Log.d("PushPermission=>", "[" + fileName + "]" + message);
    }
  }

  public static void error(String fileName, String message) {
    Log.e("PushPermission=>", "[" + fileName + "]" + message);
  }
}
