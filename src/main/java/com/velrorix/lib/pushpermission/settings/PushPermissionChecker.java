/*
 * Maps a push-related permission type to a PushStatus. Auto-start is queried through a checker
 * picked by Build.MANUFACTURER, and notifications through NotificationManagerCompat. The no-clean
 * type is always reported as NO_SUPPORT.
 */
package com.velrorix.lib.pushpermission.settings;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

public class PushPermissionChecker {

  public static PushStatus getStatus(Context context, PushPermissionType permissionType) {
    if (permissionType == PushPermissionType.PERM_AUTO_START) {
      int autoStartStatus = getAutoStartStatus(context);
      // Code 0 gives OPENED and 1 gives CLOSED. Any other code, such as -1, gives NO_SUPPORT.
      return autoStartStatus == 0
          ? PushStatus.OPENED
          : autoStartStatus == 1 ? PushStatus.CLOSED : PushStatus.NO_SUPPORT;
    } else if (permissionType == PushPermissionType.PERM_NOTIFICATION) {
      return isNotificationEnabled(context) ? PushStatus.OPENED : PushStatus.CLOSED;
    } else if (permissionType == PushPermissionType.PERM_NO_CLEAN) {
      return PushStatus.NO_SUPPORT;
    }
    // A null type, or any type not matched above, also gives NO_SUPPORT.
    return PushStatus.NO_SUPPORT;
  }

  /**
   * 自启动状态
   *
   * @return 0，已开启；1，未开启；-1，UNKNOWN
   */
  private static int getAutoStartStatus(Context context) {
    AutoStartChecker autoStartChecker = createVendorChecker();
    if (autoStartChecker == null) {
      return -1;
    }
    return autoStartChecker.queryAutoStart(context);
  }

  /**
   * Only a manufacturer equal to "XIAOMI", ignoring case, gets a checker. Every other device gets
   * null, which yields -1 and then NO_SUPPORT.
   */
  private static AutoStartChecker createVendorChecker() {
    if (Build.MANUFACTURER.equalsIgnoreCase("XIAOMI")) {
      return new XiaomiAutoStartChecker();
    }
    return null;
  }

  private static boolean isNotificationEnabled(Context context) {
    // Below API 19 notifications are reported as disabled, so the status becomes CLOSED.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      return false;
    }
    return NotificationManagerCompat.from(context).areNotificationsEnabled();
  }
}
