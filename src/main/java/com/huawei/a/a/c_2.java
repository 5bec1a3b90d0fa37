/*
 * Holds many string fields, five boolean flags, a long and a map of extra string entries, each
 * read through single-letter getters and setters. The map is guarded by a lock shared across all
 * instances. w() resets a fixed subset of the fields under the instance's own monitor. Setter and
 * getter names don't always pair with the same field, so the field each accessor touches must be
 * checked in its body.
 */
package com.huawei.a.a;

import java.util.HashMap;

public class c_2 {
    /**
     * Static lock shared by every instance. The map methods a(HashMap), x() and y() synchronize on
     * it, so map access is serialized even across different instances.
     */
    private static Object a = new Object();
    private String b;
    private String c;
    private String d;
    private String e;
    private String f;
    private String g;
    private String h;
    private String i;
    private String j;
    private String l;
    private boolean m;
    private boolean n;
    private boolean o;
    private boolean p;
    private String r;
    private String s;
    private String t;
    private String w;
    private long k = 0L;
    private String q = "";
    private String u = "";
    /**
     * The only flag that starts true. It is written by e(boolean), read by z(), and left untouched
     * by w().
     */
    private boolean v = true;
    private String x = "";
    /**
     * Guarded by lock a in every method here that touches it.
     */
    private HashMap<Object, String> y = new HashMap<>();

    /**
     * Returns q, which starts empty and is also set to empty by w().
     */
    public String a() {
        return this.q;
    }

    public void a(long value) {
        this.k = value;
    }

    public void a(String value) {
        this.b = value;
    }

    /**
     * Merges the entries under the shared lock, and a null map is ignored. A key already present
     * takes the incoming value.
     */
    public void a(HashMap<Object, String> map) {
        synchronized (a) {
            if (this.y != null && map != null) {
                this.y.putAll(map);
            }
        }
    }

    /**
     * Writes flag p, which b() reads. Likewise b(boolean) writes n, read by d(). c(boolean) writes
     * o, read by c(). d(boolean) writes m, read by e().
     */
    public void a(boolean value) {
        this.p = value;
    }

    public void b(String value) {
        this.c = value;
    }

    public void b(boolean value) {
        this.n = value;
    }

    public boolean b() {
        return this.p;
    }

    public void c(String value) {
        this.d = value;
    }

    public void c(boolean value) {
        this.o = value;
    }

    public boolean c() {
        return this.o;
    }

    public void d(String value) {
        this.e = value;
    }

    public void d(boolean value) {
        this.m = value;
    }

    public boolean d() {
        return this.n;
    }

    public void e(String value) {
        this.f = value;
    }

    public void e(boolean value) {
        this.v = value;
    }

    public boolean e() {
        return this.m;
    }

    public String f() {
        return this.u;
    }

    public void f(String value) {
        this.h = value;
    }

    public String g() {
        return this.x;
    }

    public void g(String value) {
        this.i = value;
    }

    public String h() {
        return this.b;
    }

    public void h(String value) {
        this.s = value;
    }

    public String i() {
        return this.c;
    }

    public void i(String value) {
        this.t = value;
    }

    public String j() {
        return this.d;
    }

    public void j(String value) {
        this.w = value;
    }

    public String k() {
        return this.e;
    }

    public void k(String value) {
        this.r = value;
    }

    public String l() {
        return this.f;
    }

    public void l(String value) {
        this.l = value;
    }

    public String m() {
        return this.t;
    }

    public void m(String value) {
        this.j = value;
    }

    public String n() {
        return this.s;
    }

    public void n(String value) {
        this.g = value;
    }

    public String o() {
        return this.w;
    }

    public String p() {
        return this.r;
    }

    public String q() {
        return this.l;
    }

    public long r() {
        return this.k;
    }

    public String s() {
        return this.j;
    }

    public String t() {
        return this.h;
    }

    public String u() {
        return this.i;
    }

    public String v() {
        return this.g;
    }

    /**
     * Locks this instance rather than lock a, so it does not exclude the map methods. It empties
     * h, i, t, u, x, l, q, r and s, clears p, m, n and o, and zeroes k. Fields b, c, d, e, f, g,
     * j, w, v and the map keep their values.
     */
    public synchronized void w() {
        this.h = "";
        this.i = "";
        this.t = "";
        this.u = "";
        this.x = "";
        this.l = "";
        this.p = false;
        this.m = false;
        this.n = false;
        this.o = false;
        this.q = "";
        this.r = "";
        this.k = 0L;
        this.s = "";
    }

    /**
     * Empties the map under the shared lock. Unlike w(), this is the way to drop the map's
     * entries.
     */
    public void x() {
        synchronized (a) {
            this.y.clear();
        }
    }

    /**
     * Returns the map itself, not a copy. The lock covers only fetching the reference, so reads or
     * changes after return happen outside it.
     */
    public HashMap<Object, String> y() {
        synchronized (a) {
            return this.y;
        }
    }

    public boolean z() {
        return this.v;
    }
}
