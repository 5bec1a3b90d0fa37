/*
 * Holds the listener that receives one permission's name, grant state and rationale flag per
 * result.
 */
package com.velrorix.lib.permission.impl1;

public class PermissionCallbacks {
  private static final String tag = "PermissionCallbacks";

  /**
   * 权限检查结果回调
   */
  public interface PermissionResultListener {
    public void onResult(String permission, boolean granted, boolean shouldShowRequestPermissionRationale);
  }
}
