// Stand-in for GSYVideoPlayer's VideoAllCallBack (not served here): the player-event callback type that
// StandardGSYVideoPlayer / GSYVideoOptionBuilder accept. The app only ever clears it (passes null), so this
// stand-in declares no events.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
}
