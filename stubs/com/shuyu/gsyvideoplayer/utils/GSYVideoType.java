// Stand-in for GSYVideoPlayer's GSYVideoType (not served here): the process-wide way video is fitted into a
// player: SCREEN_TYPE_DEFAULT (0) fits the whole frame inside the view, SCREEN_TYPE_FULL (4) fills the view and
// crops the overflow. Read by StandardGSYVideoPlayer when the video size is known.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {

    public static final int SCREEN_TYPE_DEFAULT = 0;
    public static final int SCREEN_TYPE_FULL = 4;

    private static int TYPE = SCREEN_TYPE_DEFAULT;

    public static int getShowType() {
        return TYPE;
    }

    public static void setShowType(int type) {
        TYPE = type;
    }
}
