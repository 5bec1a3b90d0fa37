/*
 * Starts a runtime request for the permissions in the "permissions" extra from an almost invisible
 * activity. Each permission's outcome is wrapped in a PermissionResult and posted to the handler.
 * The handler sends it as a local broadcast with action "com.velrorix.lib.PermissionReceiver"
 * under the extra "permission", and the activity finishes after the last message.
 */
package com.velrorix.lib.permission.impl1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * description: 发起权限申请的activity
 */
public class PermissionActivity extends Activity {

  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      PermissionResult pr = (PermissionResult) msg.obj;
      Intent i = new Intent("com.velrorix.lib.PermissionReceiver");
      i.putExtra("permission", pr);
      LocalBroadcastManager.getInstance(PermissionActivity.this).sendBroadcast(i);
      // Only the message marked 0, the last result, finishes the activity, after its broadcast has
      // gone out.
      if (msg.what == 0) {
        finish();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Window window = getWindow();
    // Shrinks the window to a single pixel at the top-left, so only the system permission dialog
    // is visible.
    window.setGravity(Gravity.LEFT | Gravity.TOP);
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.x = 0;
    lp.y = 0;
    lp.height = 1;
    lp.width = 1;
    window.setAttributes(lp);
    // Request code 1001 must match the case below, since results for any other code are ignored.
    ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra("permissions"), 1001);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 1001:
        // The platform reports empty arrays when the request is cancelled, so no message would
        // ever carry 0 to finish the activity.
        if (permissions.length == 0)
          finish();
        for (int i = 0; i < permissions.length; i++) {
          PermissionResult pr = new PermissionResult();
          pr.name = permissions[i];
          //返回的PackageManager.PERMISSION_DENIED或PackageManager.PERMISSION_GRANTED
          pr.granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
          // Read after the user has answered, separately for each permission.
          pr.shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
          Message m = new Message();
          // For example, with three permissions the messages carry what values 1, 1 and 0, so only
          // the third one finishes the activity.
          if (i == permissions.length - 1)
            m.what = 0;
          else
            m.what = 1;
          m.obj = pr;
          handler.sendMessage(m);
        }
        break;
    }
  }
}
