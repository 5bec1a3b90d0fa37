/*
 * Receives a finished line plus the raw level, tag and message it was built from.
 */
package com.huawei.a.b;

public interface LogSink {
    void log(String line, int level, String tag, String message);
}
