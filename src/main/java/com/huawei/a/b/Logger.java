/*
 * Checks a level against an on switch and a minimum, then builds the header and body with
 * LogRecord and hands the joined line to one sink shared by all Logger instances.
 */
package com.huawei.a.b;

import android.util.Log;

public class Logger {
    private static LogSink sink = AndroidLogSink.create();
    private String component;
    private int minLevel = Log.INFO;
    /**
     * isLoggable is false for every level while this stays false.
     */
    private boolean enabled = false;

    private LogRecord newRecord(int level, String tag, String message) {
        LogRecord record = new LogRecord(7, this.component, level, tag);
        record.append(message);
        return record;
    }

    public void log(int level, String tag, String message) {
        if (this.isLoggable(level)) {
            LogRecord record = this.newRecord(level, tag, message);
            String line = record.getHeader() + record.getBody();
            sink.log(line, level, tag, message);
        }
    }

    public boolean isLoggable(int level) {
        return this.enabled && level >= this.minLevel;
    }
}
