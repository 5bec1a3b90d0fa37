package com.huawei.a.b;

public class c_2 {
    private static f a = d.a();
    private String c;
    private int b = 4;
    private boolean d_3 = false;

    private g b(int level, String tag, String message) {
        g record = new g(7, this.c, level, tag);
        record.a(message);
        return record;
    }

    public void a(int level, String tag, String message) {
        if (this.a(level)) {
            g record = this.b(level, tag, message);
            String line = record.a() + record.b();
            a.a(line, level, tag, message);
        }
    }

    public boolean a(int level) {
        return this.d_3 && level >= this.b;
    }
}
