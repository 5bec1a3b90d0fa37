/*
 * Writes bitmaps to JPEG files and renders views into bitmaps. The two save shortcuts only choose
 * a directory and hand off to saveBitmapToDir. That method names the file from the current time,
 * compresses it at full quality, asks the media scanner to index the file, and returns its
 * absolute path or null.
 */
package xyz.velrorix.android.util2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import io.rong.common.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static String saveBitmapToCache(Context context, Bitmap bitmap) {
        return saveBitmapToDir(context, bitmap,
                FileUtils.getCacheDirsPath(context, "img") + File.separator);
    }

    public static String saveBitmapToCamera(Context context, Bitmap bitmap) {
        return saveBitmapToDir(context, bitmap, Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera"
                + File.separator);
    }

    /**
     * Only the last directory level is created, so a missing parent leaves the directory absent;
     * opening the stream then throws into the IOException branch, which returns null.
     */
    public static String saveBitmapToDir(Context context, Bitmap bitmap, String dir) {
        File appDir = new File(dir);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name is System.currentTimeMillis plus .jpeg, so file names sort in save order.
        String fileName = System.currentTimeMillis() + ".jpeg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            Uri uri = Uri.fromFile(file);
            // The scan broadcast goes out even when compress reported failure; only the return
            // value reflects success.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if(success) {
                return file.getAbsolutePath();
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap captureView(View view) {
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so only views with explicit pixel
        // sizes in their layout params are captured; any other view yields null.
        if(view.getLayoutParams().width <= 0 || view.getLayoutParams().height <= 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(view.getLayoutParams().width,
                view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Re-applies the view's current bounds before it draws onto the bitmap-backed canvas.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        return bmp;
    }

}
