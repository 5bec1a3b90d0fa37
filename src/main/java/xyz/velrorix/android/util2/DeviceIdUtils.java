/*
 * Keeps a device ID in a hidden file under the app's external files directory, or under the
 * internal files directory when there is no external one. readDeviceId and saveDeviceId both get
 * the path from getIdFile. The directory is chosen on every call, so an ID saved in one directory
 * is not found when the other one is chosen later. generateDeviceId only builds a value; storing
 * it takes a separate saveDeviceId call.
 */
package xyz.velrorix.android.util2;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 设备 ID: 保存在设备存储中的一个文件里
 */
public class DeviceIdUtils {
    /**
     * The leading dot hides the file from ordinary Unix-style directory listings.
     */
    private static final String FILE_NAME = ".velrorix_device_id";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * getExternalFilesDir(null) returns null when shared storage is unavailable. The internal
     * directory is used then.
     */
    private static File getIdFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, FILE_NAME);
    }

    /**
     * 读取保存的设备 ID, 没有时返回 null
     */
    public static String readDeviceId(Context context) {
        File file = getIdFile(context);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[(int) file.length()];
            int len = in.read(buf);
            // An empty file makes read return 0 or -1, and either gives null. trim removes
            // surrounding whitespace and line breaks.
            return len > 0 ? new String(buf, 0, len, UTF_8).trim() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void saveDeviceId(String deviceId, Context context) {
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the new ID fully replaces the old
            // one.
            out = new FileOutputStream(getIdFile(context));
            out.write(deviceId.getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 由 ANDROID_ID 生成, 取不到时随机生成
     */
    public static String generateDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID, or one equal to this fixed value, falls back to a random UUID,
        // which differs on every call.
        if (StringUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
            return UUID.randomUUID().toString();
        }
        // nameUUIDFromBytes builds a name-based UUID, so the same ANDROID_ID always gives the same
        // ID.
        return UUID.nameUUIDFromBytes(androidId.getBytes(UTF_8)).toString();
    }
}
