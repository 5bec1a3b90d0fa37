/*
 * Per-vendor probe for whether the app may auto-start, returning the status codes documented
 * below.
 */
package com.velrorix.lib.pushpermission.settings;

import android.content.Context;

interface AutoStartChecker {

  /**
   * 检查是否已开启
   *
   * @return 0，已开启；1，未开启；-1，UNKNOWN
   */
  int queryAutoStart(Context context);
}
