/*
 * Static helpers for runtime permissions. requestPermissions starts a request through
 * AndPermission and forwards its granted and denied lists to a PermissionCallback.
 * checkPermissions asks a shared StandardChecker about the current state without prompting.
 */
package com.velrorix.lib.permission;

import android.content.Context;

import com.yanzhenjie.permission.checker.StandardChecker;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * description: 权限申请
 */
public class PermissionManager {
    /**
     * One checker instance, reused by every checkPermissions call.
     */
    private static final StandardChecker helper = new StandardChecker();

    /**
     * 申请权限
     *
     * @param callback    权限回调
     * @param permissions 需要申请的权限
     */
    public static void requestPermissions(final Context context, final PermissionCallback callback, final String... permissions) {
        // With a null or empty list no request starts and the callback is never called.
        if (null == permissions || permissions.length == 0) {
            return;
        }
        // The denied and granted actions both pass on whatever list AndPermission hands them.
        AndPermission.with(context).runtime().permission(permissions).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // A null callback is allowed, and the result is then dropped.
                if (null != callback) {
                    callback.onDenied(permissions);
                }
            }
        }).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                if (null != callback) {
                    callback.onGranted(permissions);
                }
            }
        }).start();
    }

    /**
     * 权限是否已经申请成功
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        // With nothing to check, the answer is true.
        if (null == permissions || permissions.length == 0) {
            return true;
        }
        return helper.hasPermission(context, permissions);
    }


}
