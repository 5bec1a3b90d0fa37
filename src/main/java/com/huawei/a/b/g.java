package com.huawei.a.b;

public class g {
    private final StringBuilder c = new StringBuilder();
    private final String d;

    public g(int depth, String component, int level, String tag) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        String caller = trace.length > depth ? trace[depth].getMethodName() : "";
        this.d = "[" + level + "/" + tag + (component == null ? "" : "/" + component) + "] " + caller + ": ";
    }

    public void a(String message) {
        if (message != null) {
            c.append(message);
        }
    }

    public String a() {
        return d;
    }

    public String b() {
        return c.toString();
    }
}
