// Stand-in for RongCloud CallLib's io.rong.calllib.RongCallClient (SDK not served here). There is no audio/video
// engine here: the client keeps the one ongoing call session (dialed by RongCallKit), can mark it answered, and on
// hang-up sends the CallSTerminateMessage summary to the peer through RongIM, so the open chat shows it at once.
package io.rong.calllib;

import java.util.Locale;
import java.util.UUID;

import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class RongCallClient {
    private static final RongCallClient INSTANCE = new RongCallClient();
    private RongCallSession session;

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    /** The ongoing call, or null. */
    public synchronized RongCallSession getCallSession() {
        return session;
    }

    /** Dials {@code targetId}; returns the call id, or null if a call is already going on. */
    public synchronized String startCall(Conversation.ConversationType type, String targetId, RongCallCommon.CallMediaType mediaType) {
        if (session != null) {
            return null;
        }
        session = new RongCallSession(UUID.randomUUID().toString(), targetId, mediaType, System.currentTimeMillis());
        return session.getCallId();
    }

    /** The peer answered the ongoing call. */
    public synchronized void acceptCall(String callId) {
        if (session != null && session.getCallId().equals(callId)) {
            session.setActiveTime(System.currentTimeMillis());
        }
    }

    /** Ends the ongoing call: HANGUP with its length when it was answered, CANCEL otherwise. */
    public void hangUpCall(String callId) {
        RongCallSession ended;
        synchronized (this) {
            if (session == null || !session.getCallId().equals(callId)) {
                return;
            }
            ended = session;
            session = null;
        }
        CallSTerminateMessage summary = new CallSTerminateMessage();
        summary.setMediaType(ended.getMediaType());
        summary.setDirection("MO");
        if (ended.getActiveTime() > 0) {
            long secs = (System.currentTimeMillis() - ended.getActiveTime()) / 1000;
            summary.setReason(RongCallCommon.CallDisconnectedReason.HANGUP);
            summary.setExtra(String.format(Locale.US, "%02d:%02d", secs / 60, secs % 60));
        } else {
            summary.setReason(RongCallCommon.CallDisconnectedReason.CANCEL);
        }
        Message message = Message.obtain(ended.getTargetId(), Conversation.ConversationType.PRIVATE, summary);
        RongIM.getInstance().sendMessage(message, null, null, null);
    }
}
