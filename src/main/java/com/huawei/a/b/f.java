package com.huawei.a.b;

public interface f {
    void a(String line, int level, String tag, String message);
}
