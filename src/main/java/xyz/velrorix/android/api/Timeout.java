/*
 * A duration held as a value plus a TimeUnit, the pair OkHttp's timeout setters take.
 */
package xyz.velrorix.android.api;

import java.util.concurrent.TimeUnit;

public class Timeout {

    private final long value;
    private final TimeUnit unit;

    public Timeout(long value, TimeUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    public long getValue() {
        return value;
    }

    public TimeUnit getUnit() {
        return unit;
    }
}
