/*
 * Reports the size of the app's internal and external cache directories and clears them. Both
 * operations walk the directory trees recursively. getTotalCacheSize adds up file lengths and
 * formats the byte count as K, M or G. clearAllCache deletes children before their parent.
 */
package xyz.velrorix.android.util2;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小统计与清理
 */
public class CacheManager {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir may return null. getFolderSize and deleteDir treat null as empty.
        size += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    private static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        // Children are deleted first because File.delete removes a directory only when it is
        // empty. The children's results are ignored, and the directory passed in is deleted last.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    deleteDir(new File(dir, child));
                }
            }
        }
        return dir.delete();
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * Each unit step divides by 1024, and results are rounded half-up to two decimals. Example:
     * 1,572,864 bytes gives 1536 K, then 1.5 M, printed as "1.50M". Anything under 1024 bytes
     * gives "0K".
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
    }
}
