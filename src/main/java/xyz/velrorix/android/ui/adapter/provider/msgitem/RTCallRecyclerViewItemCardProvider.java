/*
 * Renders the notice left when a call ends, turning the call's end reason into one line of text in
 * text1.
 */
package xyz.velrorix.android.ui.adapter.provider.msgitem;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import io.rong.calllib.message.CallSTerminateMessage;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;

public class RTCallRecyclerViewItemCardProvider extends AbsRecyclerViewItemCardProvider<MsgCardDataItem> {

    public static final Generator GENERATOR = new Generator<RTCallRecyclerViewItemCardProvider>(
            RTCallRecyclerViewItemCardProvider.class, R.layout.velrorix_rc_item_rtc_message) {
        @Override
        public RTCallRecyclerViewItemCardProvider createProvider(Context context) {
            return new RTCallRecyclerViewItemCardProvider(context);
        }
    };

    public RTCallRecyclerViewItemCardProvider(Context context) {
        super(context);
    }

    @Override
    public void bindData(BaseViewHolder helper, MsgCardDataItem item) {

        String content = "";
        CallSTerminateMessage callSTerminateMessage = (CallSTerminateMessage) item.getMsg().getContent();

        callSTerminateMessage.getMediaType();
        callSTerminateMessage.getDirection();


        // Own no-response and own busy line both read as a missed call; local and remote cancels
        // share one text. Remote busy, reject and no-response each get their own wording.
        switch (callSTerminateMessage.getReason()) {
            case NO_RESPONSE:  //未接听
            case BUSY_LINE:  //未接听
                content = "未接听电话";
                break;
            case CANCEL: //取消
                content = "通话已取消";
                break;
            case REJECT:
                content = "通话已拒绝";
                break;
            case REMOTE_BUSY_LINE:
                content = "对方正在通话中";
                break;
            case REMOTE_CANCEL:  //取消
                content = "通话已取消";
                break;
            case REMOTE_REJECT:
                content = "对方拒绝了你的通话";
                break;
            case REMOTE_NO_RESPONSE:
                content = "对方未接听通话";
                break;
            case HANGUP:
            case REMOTE_HANGUP:
                // For a hangup by either side, the call-length label from resources is followed by
                // the message's extra text.
                content = mContext.getResources().getString(R.string.rc_voip_call_time_length) + callSTerminateMessage.getExtra();
                break;
            case NETWORK_ERROR:
            case REMOTE_NETWORK_ERROR:
            case INIT_VIDEO_ERROR:
                // Network errors on either side and a video init error share the interrupted-call
                // string.
                content = mContext.getResources().getString(R.string.rc_voip_call_interrupt);
                break;
            case OTHER_DEVICE_HAD_ACCEPTED:
                content = mContext.getResources().getString(R.string.rc_voip_call_other);
                break;
            // Any other reason leaves content empty, so text1 is set to an empty string rather
            // than keeping a recycled row's text.
            default:
                break;
        }

        helper.setText(R.id.text1, content);
    }
}
