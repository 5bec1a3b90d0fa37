package com.huawei.a.b;

import android.util.Log;

public final class d extends a_2 {
    private d() {
    }

    public static f a() {
        return new d();
    }

    @Override
    public void a(String line, int level, String tag, String message) {
        if (line == null) {
            return;
        }

        switch(level) {
            case 3:
                Log.d(tag, line);
                break;
            case 5:
                Log.w(tag, line);
                break;
            case 6:
                Log.e(tag, line);
                break;
            default:
                Log.i(tag, line);
        }

        if (this.a != null) {
            this.a.a(line, level, tag, message);
        }

    }
}
