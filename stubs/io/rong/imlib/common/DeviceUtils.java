// Stand-in for RongCloud IMLib's io.rong.imlib.common.DeviceUtils (SDK not served here): a short MD5 key of strings.
package io.rong.imlib.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtils {
    /** Hex MD5 of the joined arguments, cut to 10 characters. */
    public static String ShortMD5(String... args) {
        StringBuilder sb = new StringBuilder();
        for (String a : args) {
            sb.append(a);
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(sb.toString().hashCode());
        }
    }
}
