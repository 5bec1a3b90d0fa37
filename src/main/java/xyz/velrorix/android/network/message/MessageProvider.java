/*
 * Single-method contract that builds a PromptMessage from an ErrorInfo.
 */
package xyz.velrorix.android.network.message;

import xyz.velrorix.android.network.ErrorInfo;

public interface MessageProvider {
    PromptMessage provide(ErrorInfo errorInfo);
}
