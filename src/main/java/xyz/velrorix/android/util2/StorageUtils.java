/*
 * Groups file helpers: channel-based copying, deletion, an extension check, cache paths,
 * per-message file names and APK install intents. The cache helpers resolve each directory through
 * FileUtils.getCacheDirsPath with a fixed subfolder name. The message name helpers share one
 * underscore pattern and differ only in extension, so a message's GIF, JPG and MP4 files have
 * matching names in their folders.
 */
package xyz.velrorix.android.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import io.rong.common.FileUtils;
import io.rong.imkit.model.UIMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

@SuppressWarnings("all")
public class StorageUtils {
    private static final String TAG = "StorageUtils";
    /**
     * 拷贝文件
     *
     * @param src
     *            源文件
     * @param dst
     *            目标文件
     * @return 是否拷贝成功
     */
    public static boolean copyFile(File src, File dst) {
        FileInputStream inS = null;
        FileOutputStream outS = null;
        try {
            inS = new FileInputStream(src);
            outS = new FileOutputStream(dst);

            FileChannel inChannel = inS.getChannel();
            FileChannel outChannel = outS.getChannel();
            // Copies from position 0 for the source's full size. The target is truncated first,
            // because FileOutputStream opens it for overwrite.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed in finally, output first; close errors are printed and do
            // not change the returned value.
            try {
                if (outS != null)
                    outS.close();
                if (inS != null)
                    inS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A null file gives false; otherwise the result is whatever File.delete returns, which is
     * false when the file is absent or cannot be removed.
     */
    public static boolean deleteFile(File file) throws IOException {
        if (file == null) {
            return false;
        }else {
            return file.delete();
        }
    }

    public static boolean isMp4File(String uri) {
        if (StringUtils.isBlank(uri)) {
            return false;
        }
        // Lowercasing makes the check case-insensitive, so clip.MP4 matches; only the suffix is
        // examined.
        uri = uri.toLowerCase();
        return uri.endsWith(".mp4");
    }
    public static String getFilesCacheDir(Context context) {
        return FileUtils.getCacheDirsPath(context, "files");
    }

    public static String getPicsCacheDir(Context context) {
        return FileUtils.getCacheDirsPath(context, "pics");
    }

    public static String getPicFilePath(Context context,String picName) {

        return FileUtils.getCacheDirsPath(context, "pics") + File.separator + picName;
    }

    public static String getThumbnailCacheDir(Context context) {
        return FileUtils.getCacheDirsPath(context, "thumbnail");
    }

    public static String getGifCacheDir(Context context) {
        return FileUtils.getCacheDirsPath(context, "gif");
    }

    public static String getGifFileName(UIMessage message) {
        // Target id 42 and message id 7 give _42_7.gif.
        return "_"+message.getTargetId() + "_" + message.getMessageId() + ".gif";
    }

    public static String getJpgFileName(UIMessage message) {
        return "_"+message.getTargetId() + "_" + message.getMessageId() + ".jpg";
    }

    public static String getVideoCacheDir(Context context) {
        return FileUtils.getCacheDirsPath(context, "video");
    }

    public static String getMp4FileName(UIMessage message) {
        return "_"+message.getTargetId() + "_" + message.getMessageId() + ".mp4";
    }

    public static void installApk(Context context,File file){
        Intent install = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start an activity from a context that is not an activity.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 a file URI must not be handed to another app. A FileProvider content URI is
        // used instead, under the package name plus .fileprovider, together with a read grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(AppContextHolder.getContext(), context.getPackageName()+".fileprovider", file);

            install.setDataAndType(
                    contentUri,
                    "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(install);

    }
}
