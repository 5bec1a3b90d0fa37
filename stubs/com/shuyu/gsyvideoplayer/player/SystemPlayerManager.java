// Stand-in for GSYVideoPlayer's SystemPlayerManager (not served here): plays through the platform's
// android.media.MediaPlayer. The source may be a plain file path or any Uri MediaPlayer opens (file:, content:,
// http(s):).
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class SystemPlayerManager implements IPlayerManager {

    private MediaPlayer mediaPlayer;

    @Override
    public void initVideoPlayer(Context context, String url, boolean looping) throws IOException {
        release();
        mediaPlayer = new MediaPlayer();
        if (url.startsWith("/")) {
            mediaPlayer.setDataSource(url);
        } else {
            mediaPlayer.setDataSource(context, Uri.parse(url));
        }
        mediaPlayer.setLooping(looping);
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
