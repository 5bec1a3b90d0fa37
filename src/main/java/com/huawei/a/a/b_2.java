/*
 * Holds four boolean flags, five string values and a map of extra string entries, read back
 * through getters that share their single-letter names with the setters. Field g starts as an
 * empty map that a(HashMap) merges into and e() copies out, and h, i and j start as empty strings.
 */
package com.huawei.a.a;

import java.util.HashMap;

public class b_2 {
    private boolean a;
    private boolean b;
    private boolean c;
    private boolean d;
    private String e;
    private String f;
    private HashMap<Object, String> g = new HashMap<>();
    private String h = "";
    private String i = "";
    private String j = "";

    /**
     * Merges the given entries into g, and a null map is ignored. A key already present takes the
     * incoming value.
     */
    public void a(HashMap<Object, String> map) {
        if (this.g != null && map != null) {
            this.g.putAll(map);
        }
    }

    /**
     * Writes field b, which b() reads. In the same way, b(boolean) writes c, read by c(), and
     * c(boolean) writes d, read by d().
     */
    public void a(boolean value) {
        this.b = value;
    }

    public boolean a() {
        return this.a;
    }

    public void b(boolean value) {
        this.c = value;
    }

    public boolean b() {
        return this.b;
    }

    public void c(boolean value) {
        this.d = value;
    }

    public boolean c() {
        return this.c;
    }

    public boolean d() {
        return this.d;
    }

    /**
     * Returns a new map holding g's current entries, so adding or removing entries in the result
     * leaves g unchanged.
     */
    public HashMap<Object, String> e() {
        HashMap<Object, String> copy = new HashMap<>();
        copy.putAll(this.g);
        return copy;
    }

    public String f() {
        return this.e;
    }

    public String g() {
        return this.f;
    }

    public String h() {
        return this.h;
    }

    public String i() {
        return this.i;
    }

    public String j() {
        return this.j;
    }
}
