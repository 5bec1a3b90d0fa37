/*
 * Enum singleton holding the app's root directory. initDirs must run before getDir: it roots the
 * tree in external app storage, falling back to internal files when that is unavailable, and
 * creates the download subdirectory.
 */
package xyz.velrorix.android.util2;

import android.content.Context;

import java.io.File;

/**
 * 应用的存储目录, 在 Application 启动时创建
 */
public enum StorageManager {
    INSTANCE;

    private File rootDir;

    public void initDirs(String rootName, Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        rootDir = new File(base, rootName);
        getDir("download");
    }

    /**
     * 根目录下的子目录, 不存在时创建
     */
    public File getDir(String name) {
        File dir = new File(rootDir, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
