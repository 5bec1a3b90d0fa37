package xyz.velrorix.android.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import xyz.velrorix.android.imageloader.ImageLoaderProxy;

/**
 * 动态/聊天里的视频播放器: 可隐藏中间的播放按钮, 可用图片(或 GIF)做封面,
 * 开始播放和停止播放时通知 OnVideoPlayListener.
 */
public class VelrorixMomentVideoView extends StandardGSYVideoPlayer {

    private boolean playIconHidden = false;
    private boolean playing = false;
    private OnVideoPlayListener listener;

    public VelrorixMomentVideoView(Context context) {
        super(context);
    }

    public VelrorixMomentVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hidePlayIcon() {
        playIconHidden = true;
        View startButton = getStartButton();
        if (startButton != null) {
            startButton.setVisibility(View.GONE);
        }
    }

    /**
     * 用 url 指向的图片做封面, 加载中和失败时显示 placeholderResId
     */
    public void loadCoverImage(String url, int placeholderResId) {
        ImageView coverImage = new ImageView(getContext());
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(getContext(), url, coverImage, placeholderResId);
        setThumbImageView(coverImage);
    }

    public void setListener(OnVideoPlayListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        if (playIconHidden) {
            View startButton = getStartButton();
            if (startButton != null) {
                startButton.setVisibility(View.GONE);
            }
        }
        if (state == CURRENT_STATE_PLAYING) {
            if (!playing) {
                playing = true;
                if (listener != null) {
                    listener.onStart();
                }
            }
        } else if (state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_PAUSE
                || state == CURRENT_STATE_AUTO_COMPLETE || state == CURRENT_STATE_ERROR) {
            if (playing) {
                playing = false;
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    public interface OnVideoPlayListener {
        void onStart();

        void onStop();
    }
}
