/*
 * Immutable set of connect, read and write timeouts, made only through Builder.
 */
package xyz.velrorix.android.api;

/**
 * 连接、读、写超时
 */
public class Timeouts {

    private final Timeout connectTimeout;
    private final Timeout readTimeout;
    private final Timeout writeTimeout;

    private Timeouts(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
    }

    public Timeout getConnectTimeout() {
        return connectTimeout;
    }

    public Timeout getReadTimeout() {
        return readTimeout;
    }

    public Timeout getWriteTimeout() {
        return writeTimeout;
    }

    public static class Builder {
        private Timeout connectTimeout;
        private Timeout readTimeout;
        private Timeout writeTimeout;

        /**
         * Sets all three to the same Timeout; any field never set stays null.
         */
        public Builder setAllTimeouts(Timeout timeout) {
            connectTimeout = timeout;
            readTimeout = timeout;
            writeTimeout = timeout;
            return this;
        }

        public Timeouts build() {
            // Copies the current fields, so changing the Builder afterwards does not affect this
            // result.
            return new Timeouts(this);
        }
    }
}
