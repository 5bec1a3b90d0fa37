// Stand-in for RongCloud CallLib's io.rong.calllib.RongCallSession (SDK not served here): the one ongoing call.
package io.rong.calllib;

public class RongCallSession {
    private final String callId;
    private final String targetId;
    private final RongCallCommon.CallMediaType mediaType;
    private final long startTime;
    private long activeTime;

    RongCallSession(String callId, String targetId, RongCallCommon.CallMediaType mediaType, long startTime) {
        this.callId = callId;
        this.targetId = targetId;
        this.mediaType = mediaType;
        this.startTime = startTime;
    }

    public String getCallId() {
        return callId;
    }

    public String getTargetId() {
        return targetId;
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }

    /** When the call was dialed (ms). */
    public long getStartTime() {
        return startTime;
    }

    /** When the call was answered (ms), 0 if never. */
    public long getActiveTime() {
        return activeTime;
    }

    void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }
}
