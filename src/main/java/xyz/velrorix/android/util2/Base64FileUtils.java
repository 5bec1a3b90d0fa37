/*
 * Turns an image file into an orientation-corrected JPEG under a size cap, encoded as Base64, and
 * writes Base64 text back to a file. compressToBase64 decodes the file and rotates the bitmap by
 * its EXIF orientation. It then lowers JPEG quality step by step until the output fits, saves a
 * copy to the pics cache through saveBitmapToPics, and encodes the last compressed bytes.
 * saveBase64ToFile is the reverse step and decodes with the same NO_WRAP flag.
 */
package xyz.velrorix.android.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.media.ExifInterface;
import android.util.Base64;

import io.rong.common.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Base64FileUtils {

    /**
     * maxImgSize is in kilobytes. A file that cannot be decoded yields an empty string instead of
     * an exception, while failures reading EXIF data propagate to the caller.
     */
    public static String compressToBase64(File fileIn, int maxImgSize) throws Exception {

        Bitmap bitmap = BitmapFactory.decodeFile(fileIn.getAbsolutePath());
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int height = bitmap.getHeight();
        Matrix m = new Matrix();

        ExifInterface exifInterface = new ExifInterface(fileIn.getAbsolutePath());

        int rotation = 0;
        // EXIF 方向值：1 正常，6 旋转90，3 旋转180，8 旋转270
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Any orientation other than the three pure rotations, including mirrored ones, leaves
        // rotation at 0, so the matrix stays identity.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
        }
        m.postRotate(rotation);
        baos.reset();
        // With a 90 or 270 degree matrix, createBitmap swaps width and height, so later steps work
        // on the upright image.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);


        // Quality drops by 5 per pass, starting from 95. The size check divides by 1024 with
        // integer truncation, so a 1,049,599-byte output counts as 1024 KB and passes a limit of
        // 1024. The last pass runs at quality 5, and the loop exits there even if the output is
        // still too large.
        int quality = 100 - 5;
        while (baos.toByteArray().length / 1024 > maxImgSize) { //循环判断压缩后图片是否大于 maxImgSize kb，大于继续压缩
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            if (quality <= 5) break;
            quality -= 5;
        }
        // This must run before recycle below, which frees the pixels. The cached copy is written
        // from the rotated bitmap at quality 100, not from the compressed bytes.
        saveBitmapToPics(bitmap,"SSSS.JPG");

        bitmap.recycle();
        byte[] bytesBase64 = baos.toByteArray();
        return Base64.encodeToString(bytesBase64, Base64.NO_WRAP);
    }


    /**
     * Blank input writes nothing and creates no file; otherwise the target is overwritten with the
     * decoded bytes.
     */
    public static void saveBase64ToFile(String base64String, String fileOutPath) throws Exception {
        if (StringUtils.isBlank(base64String)) {
            return;
        }
        byte[] bytesBase64 = Base64.decode(base64String, Base64.NO_WRAP);
        FileOutputStream fileOutputStream = new FileOutputStream(fileOutPath);
        fileOutputStream.write(bytesBase64);
        fileOutputStream.close();
    }

    /**
     * Creates the pics cache directory if needed and writes the bitmap there as a JPEG at full
     * quality. Returns true once written; open or write failures are printed and give false.
     */
    public static boolean saveBitmapToPics(Bitmap bitmap, String imgName) {
        String picsPath = FileUtils.getCacheDirsPath(AppContextHolder.getContext(), "pics");
        File file = new File(picsPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(picsPath + File.separator + imgName);
            if (fos != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
