/*
 * Holds the download directory. StorageManager resolves it once, when this class is first loaded.
 */
package xyz.velrorix.android.util2;

import java.io.File;

public class CurrentUserHelper {
    /**
     * 安装包下载目录
     */
    public static final File DOWNLOAD_DIR = StorageManager.INSTANCE.getDir("download");
}
