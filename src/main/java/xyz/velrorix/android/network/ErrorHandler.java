/*
 * Single-method hook that takes an ErrorInfo and answers with a boolean.
 */
package xyz.velrorix.android.network;

/**
 * 错误处理：返回true表示消耗此次错误
 */
public interface ErrorHandler {
    boolean handle(ErrorInfo errorInfo);
}
