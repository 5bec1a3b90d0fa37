/*
 * Callback that receives the lists of permissions granted and denied by a runtime request.
 */
package com.velrorix.lib.permission;

import java.util.List;

/**
 * description: 权限申请回调
 */
public interface PermissionCallback {
  public void onGranted(List<String> permissions);

  public void onDenied(List<String> permissions);
}
