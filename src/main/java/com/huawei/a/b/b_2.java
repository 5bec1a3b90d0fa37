package com.huawei.a.b;

public abstract class b_2 {
    private static c_2 a = new c_2();

    public static void a(String tag, String message) {
        a.a(3, tag, message);
    }

    public static boolean a() {
        return a.a(4);
    }

    public static void b(String tag, String message) {
        a.a(4, tag, message);
    }

    public static void a(String tag, String format, Object... args) {
        if (a()) {
            if (format == null) {
                return;
            }

            b(tag, String.format(format, args));
        }

    }

    public static void b(String tag, String format, Object... args) {
        if (b()) {
            if (format == null) {
                return;
            }

            String message = String.format(format, args);
            c("HiAnalytics_" + tag, message);
        }

    }

    public static void c(String tag, String message) {
        a.a(5, tag, message);
    }

    public static boolean b() {
        return a.a(5);
    }

    public static void d(String tag, String message) {
        a.a(6, tag, message);
    }
}
