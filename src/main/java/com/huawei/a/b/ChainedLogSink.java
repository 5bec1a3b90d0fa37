/*
 * Base for log sinks that forward each call to an optional next sink.
 */
package com.huawei.a.b;

public abstract class ChainedLogSink implements LogSink {
    LogSink next;

    @Override
    public abstract void log(String line, int level, String tag, String message);
}
