/*
 * Turns a Uri into a path on local disk. getPath returns file and non-content Uris directly, sends
 * document Uris to getDocumentPath and other content Uris to queryDataColumn, and both of those
 * end in a query of the media DATA column. A path found that way is used only if the file exists;
 * otherwise copyToCache streams the content into a cache subdirectory and returns the copy's path.
 * Query and copy failures are printed and turned into null.
 */
package xyz.velrorix.android.util2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri 转成本地文件路径
 */
public class FilePathUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme that is not content, such as http, comes back whole as its string form,
        // so the result is not always a file path.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.toString();
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            path = getDocumentPath(context, uri);
        } else {
            path = queryDataColumn(context, uri, null, null);
        }
        // A DATA value can name a file that is gone or out of reach, and the exists check sends
        // such paths on to copying as well.
        if (path != null && new File(path).exists()) {
            return path;
        }
        // Also reached when the queries return null, so a content Uri yields null only when the
        // copy itself fails.
        return copyToCache(context, uri);
    }

    /**
     * The document provider named in the authority picks the lookup; unknown providers and
     * unmatched ids give null.
     */
    private static String getDocumentPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // Ids look like volume:rest, and only the primary volume maps to a path under the
            // external storage directory, e.g. primary:DCIM/a.jpg becomes that directory plus
            // /DCIM/a.jpg.
            String[] split = docId.split(":");
            if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            // Downloads ids must be numeric to be appended to the public downloads Uri; a
            // non-numeric id gives null and getPath then copies the content.
            try {
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return queryDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            // The id prefix picks the media table and the part after the colon is the row id
            // matched against _id, e.g. image:42 queries the images table for row 42.
            String[] split = docId.split(":");
            Uri contentUri = null;
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            if (contentUri != null && split.length > 1) {
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        }
        return null;
    }

    /**
     * Reads the DATA column of the first row; selection and args narrow the rows and are null when
     * the Uri already names one item.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            // An empty result or a provider without the DATA column gives null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return with a value, so the cursor is always
            // closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 无法得到真实路径时, 把内容复制到缓存目录
     */
    private static String copyToCache(Context context, Uri uri) {
        // Copies go into uri_files under the cache directory; an existing file with the same
        // cleaned name is overwritten.
        File dir = new File(context.getCacheDir(), "uri_files");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = uri.getLastPathSegment();
        // Without a last segment the current time in milliseconds serves as the name.
        if (name == null) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // Characters other than word characters, dots and hyphens become underscores, e.g. the
        // segment image:42 becomes image_42.
        File out = new File(dir, name.replaceAll("[^\\w.\\-]", "_"));
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A provider can hand back a null stream; the output file is never opened then.
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed whether the copy worked or not; a failure while closing is
            // only printed.
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
