package com.velrorix.lib.permission;

import android.content.Context;

import com.yanzhenjie.permission.a.s;
import com.yanzhenjie.permission.a_2;
import com.yanzhenjie.permission.b_2;

import java.util.List;

/**
 * description: 权限申请
 */
public class PermissionManager {
    private static final s helper = new s();

    /**
     * 申请权限
     *
     * @param callback    权限回调
     * @param permissions 需要申请的权限
     */
    public static void requestPermissions(final Context context, final PermissionCallback callback, final String... permissions) {
        if (null == permissions || permissions.length == 0) {
            return;
        }
        b_2.a(context).a().a(permissions).b(new a_2<List<String>>() {
            @Override
            public void a(List<String> permissions) {
                if (null != callback) {
                    callback.onDenied(permissions);
                }
            }
        }).a(new a_2<List<String>>() {
            @Override
            public void a(List<String> permissions) {
                if (null != callback) {
                    callback.onGranted(permissions);
                }
            }
        }).o_();
    }

    /**
     * 权限是否已经申请成功
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        if (null == permissions || permissions.length == 0) {
            return true;
        }
        return helper.a(context, permissions);
    }


}
