// Stand-in for GSYVideoPlayer's GSYBaseActivityDetail (not served here): an activity hosting one detail-page
// player. The subclass supplies the player and its option builder; initVideoBuilderMode() applies the options and
// routes the full-screen button to clickForFullScreen(). Playback pauses and resumes with the activity and is
// released when it is destroyed.
package com.shuyu.gsyvideoplayer;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public abstract class GSYBaseActivityDetail<T extends StandardGSYVideoPlayer> extends AppCompatActivity {

    public abstract T getGSYVideoPlayer();

    public abstract GSYVideoOptionBuilder getGSYVideoOptionBuilder();

    public abstract void clickForFullScreen();

    public abstract boolean getDetailOrientationRotateAuto();

    public void initVideoBuilderMode() {
        getGSYVideoOptionBuilder().build(getGSYVideoPlayer());
        getGSYVideoPlayer().getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickForFullScreen();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getGSYVideoPlayer() != null) getGSYVideoPlayer().getCurrentPlayer().onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getGSYVideoPlayer() != null) getGSYVideoPlayer().getCurrentPlayer().onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getGSYVideoPlayer() != null) getGSYVideoPlayer().getCurrentPlayer().release();
    }
}
