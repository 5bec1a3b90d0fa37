package com.huawei.a.b;

public abstract class a_2 implements f {
    f a;

    @Override
    public abstract void a(String line, int level, String tag, String message);
}
