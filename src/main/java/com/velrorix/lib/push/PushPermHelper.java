/*
 * Looks up push-permission status and opens a settings screen for a permission type.
 * tryOpenPermission builds a RomIntents for the context and maps the permission type to an intent
 * kind. It then starts the returned intents in list order until one launches without throwing.
 * getPermConfig only forwards to PushPermissionChecker.
 */
package com.velrorix.lib.push;

import android.content.Context;
import android.content.Intent;

import com.velrorix.lib.push.rom.IntentSet;
import com.velrorix.lib.push.rom.RomIntents;
import com.velrorix.lib.pushpermission.settings.PushPermissionChecker;
import com.velrorix.lib.pushpermission.settings.PushPermissionType;
import com.velrorix.lib.pushpermission.settings.PushStatus;
import com.velrorix.lib.pushpermission.util.PushPermissionLog;

public class PushPermHelper {

    /**
     * 获取推送配置
     */
    public static PushStatus getPermConfig(Context context, PushPermissionType permType) {
        return PushPermissionChecker.getStatus(context, permType);
    }

    /**
     * 弹出设置页面
     *
     * @return true:有界面，false:没有界面
     */
    public static boolean tryOpenPermission(Context context, PushPermissionType permType) {
        RomIntents intents = new RomIntents(context);
        IntentSet intentSet = getIntentsFor(context, intents, permType);
        boolean isFound = false;
        // A null or empty list means no screen is opened and false is returned.
        if (intentSet.intents != null && intentSet.intents.size() > 0) {
            for (Intent intent : intentSet.intents) {
                isFound = startActivitySafely(context, intent);
                // The first intent that starts wins and later entries act as fallbacks: if the
                // first throws, the second is tried.
                if (isFound) {
                    break;
                }
            }
        }
        return isFound;
    }

    private static boolean startActivitySafely(Context context, Intent intent) {
        try {
            if (intent == null) {
                PushPermissionLog.debug("PushPremHelper", "intent is null");
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static IntentSet getIntentsFor(Context context, RomIntents intents, PushPermissionType permType) {
        // PERM_NO_CLEAN maps to the LOCK_CLEAN kind; any other type leaves the result null.
        IntentSet intentSet = null;
        if (permType == PushPermissionType.PERM_AUTO_START) {
            intentSet = intents.getIntents(context, RomIntents.IntentKind.AUTO_START);
        } else if (permType == PushPermissionType.PERM_NOTIFICATION) {
            intentSet = intents.getIntents(context, RomIntents.IntentKind.NOTIFICATION);
        } else if (permType == PushPermissionType.PERM_NO_CLEAN) {
            intentSet = intents.getIntents(context, RomIntents.IntentKind.LOCK_CLEAN);
        }
        return intentSet;
    }
}
