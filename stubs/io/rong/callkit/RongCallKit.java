// Stand-in for RongCloud CallKit's io.rong.callkit.RongCallKit (SDK not served here): starts a one-to-one call through
// the stand-in RongCallClient and shows it on the plain CallScreenActivity (no media engine here).
package io.rong.callkit;

import android.content.Context;
import android.content.Intent;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.imlib.model.Conversation;

public class RongCallKit {
    public enum CallMediaType {
        CALL_MEDIA_TYPE_AUDIO, CALL_MEDIA_TYPE_VIDEO
    }

    public static void startSingleCall(Context context, String targetId, CallMediaType mediaType) {
        String callId = RongCallClient.getInstance().startCall(Conversation.ConversationType.PRIVATE, targetId,
                mediaType == CallMediaType.CALL_MEDIA_TYPE_VIDEO ? RongCallCommon.CallMediaType.VIDEO : RongCallCommon.CallMediaType.AUDIO);
        if (callId != null) {
            context.startActivity(new Intent(context, CallScreenActivity.class).putExtra("callId", callId)
                    .putExtra("targetId", targetId).putExtra("video", mediaType == CallMediaType.CALL_MEDIA_TYPE_VIDEO));
        }
    }
}
