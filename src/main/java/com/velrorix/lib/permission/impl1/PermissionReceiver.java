/*
 * Receives the local broadcasts sent by PermissionActivity, one per permission. It unpacks the
 * PermissionResult in the "permission" extra and passes its three fields to the listener.
 */
package com.velrorix.lib.permission.impl1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * description: 用于统一接收权限申请结果
 */
public class PermissionReceiver extends BroadcastReceiver {
  private PermissionCallbacks.PermissionResultListener callback;

  public PermissionReceiver(PermissionCallbacks.PermissionResultListener callback) {
    this.callback = callback;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    PermissionResult pr = (PermissionResult) intent.getSerializableExtra("permission");
    // Neither the extra nor the listener is null-checked, so both must be present.
    callback.onResult(pr.name, pr.granted, pr.shouldShowRequestPermissionRationale);
  }
}
