/*
 * Builds one log line as a header, fixed at construction, followed by the text appended to it.
 */
package com.huawei.a.b;

public class LogRecord {
    private final StringBuilder body = new StringBuilder();
    private final String header;

    public LogRecord(int depth, String component, int level, String tag) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // depth picks a frame of the current stack trace and its method name becomes the caller,
        // or empty when the trace is shorter; example: level 4, tag Net, no component, caller load
        // gives "[4/Net] load: ".
        String caller = trace.length > depth ? trace[depth].getMethodName() : "";
        this.header = "[" + level + "/" + tag + (component == null ? "" : "/" + component) + "] " + caller + ": ";
    }

    public void append(String message) {
        if (message != null) {
            body.append(message);
        }
    }

    public String getHeader() {
        return header;
    }

    public String getBody() {
        return body.toString();
    }
}
