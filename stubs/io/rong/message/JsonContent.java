// Part of the RongCloud message-content stand-in (SDK not served here): JSON helpers shared by the io.rong.message types.
package io.rong.message;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import io.rong.imlib.RongIMClient;

final class JsonContent {
    private JsonContent() {
    }

    static JSONObject parse(byte[] data) {
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static byte[] bytes(JSONObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    static void put(JSONObject o, String key, Object value) {
        if (value == null) {
            return;
        }
        try {
            o.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    static String opt(JSONObject o, String key) {
        return o.has(key) && !o.isNull(key) ? o.optString(key) : null;
    }

    /** Base64 of a local file, or null when it can't be read. */
    static String fileToBase64(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes base64 data to a file under the received-media cache and returns it. */
    static File base64ToFile(String base64, String name) {
        try {
            File dir = new File(System.getProperty("java.io.tmpdir"), "rong_received");
            if (RongIMClient.getContext() != null) {
                dir = new File(RongIMClient.getContext().getCacheDir(), "rong_received");
            }
            dir.mkdirs();
            File f = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(Base64.decode(base64, Base64.NO_WRAP));
            }
            return f;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
