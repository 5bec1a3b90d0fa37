/*
 * Decodes, scales, compresses and saves bitmaps, and detects GIF files by their header. Callers
 * may ask scaleBitmap, compressToSize and saveBitmapToFile to recycle the source bitmap, so that
 * bitmap must not be used afterwards. Saving goes through createFile, which replaces any existing
 * file and creates parent directories through ensureDirectory before the bitmap is written. A null
 * or zero-sized bitmap makes every method that takes one return null or false.
 */
package xyz.velrorix.android.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    private static int BUFFER_SIZE = 8192;

    public static Bitmap decodeFile(String file) {
        if(StringUtils.isEmpty(file)) {
            return null;
        } else {
            return BitmapFactory.decodeFile(file);
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        return scaleBitmap(bitmap, dstWidth, dstHeight, false);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight, boolean isRecycle) {
        if (isInvalidBitmap(bitmap)) {
            return null;
        }
        // Uses filtered scaling to exactly dstWidth by dstHeight, without keeping the aspect
        // ratio.
        Bitmap ret = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        if (isRecycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return ret;
    }

    /**
     * Returns a bitmap decoded from the chosen JPEG bytes, so its pixel size is unchanged;
     * maxFileSize limits only the encoded byte count.
     */
    public static Bitmap compressToSize(Bitmap sourceBitmap, long maxFileSize, boolean isRecycle) {
        if(isInvalidBitmap(sourceBitmap) || maxFileSize <= 0) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int high = 100;

        // step 1
        byte[] result;
        int quality = high;
        sourceBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        if (baos.size() <= maxFileSize) {
            result = baos.toByteArray();
        } else {
            // step2
            baos.reset();
            quality = 0;
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // If even quality 0 is not below the limit, the quality-0 bytes are returned although
            // they exceed it.
            if (baos.size() < maxFileSize) {
                // step 3：二分查找压缩质量
                int low = 0;
                int middle = 0;
                // Searches quality in [0, 100], and an exact size match stops early with that
                // buffer. Example where qualities 40 and up are too large: 50 is over and sets
                // high 49, 24 under sets low 25, 37 under sets low 38, 43 over sets high 42, 40
                // over sets high 39, 38 under sets low 39, and the loop ends with the buffer
                // holding quality 38.
                while (low < high) {
                    middle = (low + high) / 2;
                    baos.reset();
                    sourceBitmap.compress(Bitmap.CompressFormat.JPEG, middle, baos);
                    long currentSize = baos.size();
                    if (currentSize == maxFileSize) {
                        break;
                    }
                    if (currentSize > maxFileSize) {
                        high = middle - 1;
                    } else {
                        low = middle + 1;
                    }
                }
                // The pre-decrement makes this true exactly when the last probe was too large and
                // set high to middle - 1, which means the buffer now holds oversize bytes.
                if (high == --middle) {
                    // 最后一次超出 maxFileSize：low - 1 是已知不超出的最高质量（low 为 0 时即质量 0）
                    baos.reset();
                    sourceBitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(low - 1, 0), baos);
                }
                result = baos.toByteArray();
            } else {
                result = baos.toByteArray();
            }
        }

        // Recycling waits until every encoding pass has finished reading the source.
        if (isRecycle && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }

        return BitmapFactory.decodeByteArray(
                result, 0, result.length);
    }

    public static File toFile(String file) {
        return StringUtils.isEmpty(file) ? null : new File(file);
    }

    public static boolean saveBitmapToPath(
            Bitmap source, String dstPath, Bitmap.CompressFormat format, boolean isRecycle) {
        return saveBitmapToFile(source, toFile(dstPath), format, isRecycle);
    }

    public static boolean saveBitmapToFile(Bitmap source,
                                           File dstFile, Bitmap.CompressFormat format, boolean isRecycle) {
        // An existing file at dstFile is deleted before writing, even if compress later fails.
        if (isInvalidBitmap(source) || !createFile(dstFile)) {
            return false;
        }

        OutputStream os = null;
        boolean ret = false;
        try {
            os = new BufferedOutputStream(new FileOutputStream(dstFile));
            ret = source.compress(format, 100, os);
            // The source is recycled only after the stream opened; a failure to open the file
            // leaves it intact.
            if (isRecycle && !source.isRecycled()) {
                source.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    private static boolean ensureDirectory(File dir) {
        // A bare file name has no parent, so createFile fails for it here.
        if(dir == null) {
            return false;
        }
        if (dir.exists()) {
            // An existing plain file at the directory path counts as failure; mkdirs also creates
            // missing ancestors.
            return dir.isDirectory();
        } else {
            return dir.mkdirs();
        }
    }

    public static boolean createFile(File file) {
        if(file == null) {
            return false;
        }
        if (file.exists()) {
            if (!file.delete()) return false;
        }
        if (!ensureDirectory(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isGifBytes(byte[] bytes) {

        boolean isGIF = false;

        // Matches the six-byte GIF87a or GIF89a signature.
        if (bytes.length >= 6) {
            if (bytes[0] == 'G' && bytes[1] == 'I'
                    && bytes[2] == 'F' && bytes[3] == '8'
                    && (bytes[4] == '7' || bytes[4] == '9')
                    && bytes[5] == 'a') {
                return true;
            }
        }
        return isGIF;
    }

    private static boolean isInvalidBitmap(Bitmap bitmap) {
        return bitmap == null
                || bitmap.getWidth() == 0
                || bitmap.getHeight() == 0;
    }

    public static boolean isGifFile(String filePath) {
        boolean isGif = false;
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(filePath);
            if(fs == null) {
                return false;
            }
            // Up to 8 bytes are read. A shorter file leaves the rest of the array zero, which
            // cannot match the signature, and a missing or unreadable file ends in a catch and
            // gives false.
            byte[] bytes = new byte[8];
            int byteRead = fs.read(bytes, 0, 8);
            if(byteRead == -1) {
                return false;
            }
            fs.close();
            isGif = isGifBytes(bytes);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isGif;
    }

}
