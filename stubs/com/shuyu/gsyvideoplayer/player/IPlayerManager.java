// Stand-in for GSYVideoPlayer's IPlayerManager (not served here): the media player kind behind every
// StandardGSYVideoPlayer, chosen with PlayerFactory.setPlayManager. This stand-in's contract is small: open a
// source into an android.media.MediaPlayer, expose it, release it.
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public interface IPlayerManager {

    void initVideoPlayer(Context context, String url, boolean looping) throws IOException;

    MediaPlayer getMediaPlayer();

    void release();
}
