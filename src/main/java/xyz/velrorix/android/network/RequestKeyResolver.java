/*
 * Single-method contract that derives a String key from an ErrorInfo.
 */
package xyz.velrorix.android.network;

public interface RequestKeyResolver {
    String resolveKey(ErrorInfo errorInfo);
}
