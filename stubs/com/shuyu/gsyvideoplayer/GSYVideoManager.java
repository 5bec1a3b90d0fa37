// Stand-in for GSYVideoPlayer's GSYVideoManager (not served here): one video plays at a time in the process; the
// manager knows the playing StandardGSYVideoPlayer (and the list position / tag it was started with) and pauses,
// resumes or releases it. This stand-in has no full-screen window, so backFromWindowFull always answers false.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {

    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private StandardGSYVideoPlayer current;
    private int playPosition = -1;
    private String playTag = "";

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public String getPlayTag() {
        return playTag;
    }

    /** Called by a player that starts: the previous one stops. */
    public void setCurrentPlayer(StandardGSYVideoPlayer player, int position, String tag) {
        if (current != null && current != player) {
            current.release();
        }
        current = player;
        playPosition = position;
        playTag = tag == null ? "" : tag;
    }

    /** Called by a player that released itself. */
    public void clearCurrentPlayer(StandardGSYVideoPlayer player) {
        if (current == player) {
            current = null;
            playPosition = -1;
            playTag = "";
        }
    }

    public static void onPause() {
        if (INSTANCE.current != null) INSTANCE.current.onVideoPause();
    }

    public static void onResume(boolean seek) {
        if (INSTANCE.current != null) INSTANCE.current.onVideoResume();
    }

    public static void releaseAllVideos() {
        if (INSTANCE.current != null) INSTANCE.current.release();
    }

    public static boolean backFromWindowFull(Context context) {
        return false;
    }
}
