/*
 * Writes each formatted log line to Android's Log, picking the method by level, then passes the
 * same call on to the next sink in the chain when one is set.
 */
package com.huawei.a.b;

import android.util.Log;

public final class AndroidLogSink extends ChainedLogSink {
    private AndroidLogSink() {
    }

    public static LogSink create() {
        return new AndroidLogSink();
    }

    @Override
    public void log(String line, int level, String tag, String message) {
        // A null line is dropped and is not forwarded either.
        if (line == null) {
            return;
        }

        // DEBUG, WARN and ERROR map to their own Log methods; INFO, VERBOSE and any other level
        // fall through to Log.i.
        switch(level) {
            case Log.DEBUG:
                Log.d(tag, line);
                break;
            case Log.WARN:
                Log.w(tag, line);
                break;
            case Log.ERROR:
                Log.e(tag, line);
                break;
            default:
                Log.i(tag, line);
        }

        if (this.next != null) {
            this.next.log(line, level, tag, message);
        }

    }
}
