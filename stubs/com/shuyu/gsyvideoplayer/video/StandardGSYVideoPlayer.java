// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (not served here): a FrameLayout video player (use it in XML
// as com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer) that plays through the IPlayerManager from
// PlayerFactory (android MediaPlayer by default) onto a TextureView, fitted or cropped per GSYVideoType. It shows
// a cover (setThumbImageView) until the first frame, a centre play/pause button, a title and a back button on
// top, and a full-screen button (hidden: this stand-in has no full-screen window). Starting one player stops the
// one playing before (GSYVideoManager). Not offered: play-while-caching, touch gestures for seek/volume.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

public class StandardGSYVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    private static final int PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private final TextureView textureView;
    private final FrameLayout thumbContainer;
    private final ImageView startButton;
    private final TextView titleTextView;
    private final ImageView backButton;
    private final ImageView fullscreenButton;

    private String url;
    private boolean looping;
    private int playPosition = -1;
    private String playTag = "";

    private int currentState = CURRENT_STATE_NORMAL;
    private IPlayerManager playerManager;
    private Surface surface;
    private boolean prepareWhenSurfaceReady;
    private int videoWidth;
    private int videoHeight;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.BLACK);

        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(surfaceListener);
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStart();
            }
        });
        addView(startButton, new LayoutParams((int) (56 * dp), (int) (56 * dp), Gravity.CENTER));

        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        backButton.setVisibility(GONE);
        addView(backButton, new LayoutParams((int) (48 * dp), (int) (48 * dp), Gravity.TOP | Gravity.START));

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setVisibility(GONE);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * dp), Gravity.TOP);
        titleParams.leftMargin = (int) (48 * dp);
        addView(titleTextView, titleParams);

        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        fullscreenButton.setVisibility(GONE);
        addView(fullscreenButton, new LayoutParams((int) (48 * dp), (int) (48 * dp), Gravity.BOTTOM | Gravity.END));
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (currentState != CURRENT_STATE_NORMAL) release();
        this.url = url;
        titleTextView.setText(title);
        return true;
    }

    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        ViewGroup.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        thumbContainer.addView(view, lp);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        MediaPlayer mp = playerManager == null ? null : playerManager.getMediaPlayer();
        if (mp != null) mp.setLooping(looping);
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    /**
     * The callback is dropped, so no player events reach it. The library stores it and calls it on
     * prepare, completion, error and clicks.
     */
    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /** This stand-in never opens a separate full-screen player, so the current player is always this one. */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    public int getCurrentState() {
        return currentState;
    }

    private void clickStart() {
        switch (currentState) {
            case CURRENT_STATE_PLAYING:
                onVideoPause();
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume();
                break;
            case PREPARING:
                break;
            default:
                startPlayLogic();
        }
    }

    public void startPlayLogic() {
        if (url == null) return;
        if (playerManager != null) releasePlayer();
        GSYVideoManager.instance().setCurrentPlayer(this, playPosition, playTag);
        setStateAndUi(PREPARING);
        if (surface == null) {
            prepareWhenSurfaceReady = true;
        } else {
            prepare();
        }
    }

    private void prepare() {
        prepareWhenSurfaceReady = false;
        playerManager = PlayerFactory.getPlayManager();
        try {
            playerManager.initVideoPlayer(getContext(), url, looping);
        } catch (Exception e) {
            setStateAndUi(CURRENT_STATE_ERROR);
            return;
        }
        MediaPlayer mp = playerManager.getMediaPlayer();
        mp.setSurface(surface);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (currentState != PREPARING) return;
                mp.start();
                setStateAndUi(CURRENT_STATE_PLAYING);
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    thumbContainer.setVisibility(INVISIBLE);
                }
                return false;
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                applyVideoTransform();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (looping) return;
                setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
                thumbContainer.setVisibility(VISIBLE);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                releasePlayer();
                setStateAndUi(CURRENT_STATE_ERROR);
                thumbContainer.setVisibility(VISIBLE);
                return true;
            }
        });
        mp.prepareAsync();
    }

    public void onVideoPause() {
        MediaPlayer mp = playerManager == null ? null : playerManager.getMediaPlayer();
        if (mp != null && currentState == CURRENT_STATE_PLAYING) {
            mp.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        MediaPlayer mp = playerManager == null ? null : playerManager.getMediaPlayer();
        if (mp != null && currentState == CURRENT_STATE_PAUSE) {
            mp.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** Stops playback, frees the media player and shows the cover again. */
    public void release() {
        releasePlayer();
        prepareWhenSurfaceReady = false;
        thumbContainer.setVisibility(VISIBLE);
        setStateAndUi(CURRENT_STATE_NORMAL);
        GSYVideoManager.instance().clearCurrentPlayer(this);
    }

    private void releasePlayer() {
        if (playerManager != null) {
            playerManager.release();
            playerManager = null;
        }
    }

    public View getStartButton() {
        return startButton;
    }

    protected void setStateAndUi(int state) {
        currentState = state;
        startButton.setImageResource(state == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        startButton.setVisibility(state == PREPARING ? INVISIBLE : VISIBLE);
    }

    private void applyVideoTransform() {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) return;
        float scaleX = viewWidth / (float) videoWidth;
        float scaleY = viewHeight / (float) videoHeight;
        // Any show type other than SCREEN_TYPE_FULL fits the video like the default in this stub.
        // The library has further types, such as fixed 16:9 and 4:3 ratios.
        float scale = GSYVideoType.getShowType() == GSYVideoType.SCREEN_TYPE_FULL
                ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        Matrix matrix = new Matrix();
        // The TextureView stretches the video to the view; undo that and apply one uniform scale about the centre.
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight, viewWidth / 2f, viewHeight / 2f);
        textureView.setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                applyVideoTransform();
            }
        });
    }

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            surface = new Surface(surfaceTexture);
            if (prepareWhenSurfaceReady) prepare();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            applyVideoTransform();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (currentState != CURRENT_STATE_NORMAL) release();
            if (surface != null) {
                surface.release();
                surface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };
}
