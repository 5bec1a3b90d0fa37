/*
 * Reports auto-start permission state as 0 for allowed, 1 for ignored and -1 for any other mode or
 * any failure.
 */
package com.velrorix.lib.pushpermission.settings;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * description: 小米自启动权限，MIUI 以 AppOps 的 10008 号操作记录
 */
class XiaomiAutoStartChecker implements AutoStartChecker {
  private static final int OP_AUTO_START = 10008;

  @Override
  public int queryAutoStart(Context context) {
    try {
      AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      // Reflection reaches the checkOpNoThrow overload that takes the op as an int, checked for
      // this app's uid and package.
      Object mode = AppOpsManager.class
          .getMethod("checkOpNoThrow", int.class, int.class, String.class)
          .invoke(ops, OP_AUTO_START, context.getApplicationInfo().uid, context.getPackageName());
      if (mode instanceof Integer) {
        int value = (Integer) mode;
        return value == AppOpsManager.MODE_ALLOWED ? 0 : value == AppOpsManager.MODE_IGNORED ? 1 : -1;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return -1;
  }
}
