// Stand-in for RongCloud CallLib's io.rong.calllib.RongCallCommon (SDK not served here): call media types and the
// reasons a call ends.
package io.rong.calllib;

public class RongCallCommon {
    public enum CallMediaType {
        AUDIO(1), VIDEO(2);

        private final int value;

        CallMediaType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static CallMediaType valueOf(int value) {
            return value == 2 ? VIDEO : AUDIO;
        }
    }

    public enum CallDisconnectedReason {
        CANCEL(1), REJECT(2), HANGUP(3), BUSY_LINE(4), NO_RESPONSE(5), ENGINE_UNSUPPORTED(6), NETWORK_ERROR(7),
        INIT_VIDEO_ERROR(8), OTHER_DEVICE_HAD_ACCEPTED(9),
        REMOTE_CANCEL(11), REMOTE_REJECT(12), REMOTE_HANGUP(13), REMOTE_BUSY_LINE(14), REMOTE_NO_RESPONSE(15),
        REMOTE_ENGINE_UNSUPPORTED(16), REMOTE_NETWORK_ERROR(17);

        private final int value;

        CallDisconnectedReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static CallDisconnectedReason valueOf(int value) {
            for (CallDisconnectedReason r : values()) {
                if (r.value == value) {
                    return r;
                }
            }
            return HANGUP;
        }
    }
}
