// Stand-in for RongCloud's io.rong.common.FileUtils (SDK not served here): the per-purpose cache directory helper.
package io.rong.common;

import android.content.Context;

import java.io.File;

public class FileUtils {
    /** Returns (and creates) the directory {@code dir} under the app's external cache dir, or its internal cache dir. */
    public static String getCacheDirsPath(Context context, String dir) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File f = new File(base, dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }
}
