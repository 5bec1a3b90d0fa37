// Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder (not served here): collects a player's settings and applies
// them with build(player). Settings for touch gestures, full-screen / rotation / swipe-seek (isTouchWiget, lockLand,
// needLockFull, rotateViewAuto, showFullAnimation, seekRatio) are taken and dropped, and play-while-caching is passed
// on unused: this stand-in's player has none of those features.
package com.shuyu.gsyvideoplayer.builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoOptionBuilder {

    protected String mUrl;
    protected String mVideoTitle = "";
    protected View mThumbImageView;
    protected boolean mCacheWithPlay;
    protected boolean mLooping;
    protected int mPlayPosition = -1;
    protected String mPlayTag = "";

    public GSYVideoOptionBuilder setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    public GSYVideoOptionBuilder setVideoTitle(String videoTitle) {
        this.mVideoTitle = videoTitle;
        return this;
    }

    public GSYVideoOptionBuilder setThumbImageView(View view) {
        this.mThumbImageView = view;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        this.mCacheWithPlay = cacheWithPlay;
        return this;
    }

    /**
     * Unlike the library's builder, which keeps this flag and applies it to the player in build(),
     * this stub discards it, as it does the other full-screen and gesture settings below.
     */
    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean lockLand) {
        return this;
    }

    public GSYVideoOptionBuilder setLooping(boolean looping) {
        this.mLooping = looping;
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean needLockFull) {
        return this;
    }

    public GSYVideoOptionBuilder setPlayPosition(int playPosition) {
        this.mPlayPosition = playPosition;
        return this;
    }

    public GSYVideoOptionBuilder setPlayTag(String playTag) {
        this.mPlayTag = playTag;
        return this;
    }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
        return this;
    }

    public GSYVideoOptionBuilder setSeekRatio(float seekRatio) {
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        return this;
    }

    public void build(StandardGSYVideoPlayer player) {
        if (mThumbImageView != null) {
            player.setThumbImageView(mThumbImageView);
        }
        player.setLooping(mLooping);
        player.setPlayPosition(mPlayPosition);
        player.setPlayTag(mPlayTag);
        player.setUp(mUrl, mCacheWithPlay, mVideoTitle);
    }
}
