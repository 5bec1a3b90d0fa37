// Stand-in for GSYVideoPlayer's PlayerFactory (not served here): which IPlayerManager kind new playbacks use
// (SystemPlayerManager unless set otherwise).
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {

    private static Class<? extends IPlayerManager> sPlayerManager;

    public static void setPlayManager(Class<? extends IPlayerManager> playManager) {
        sPlayerManager = playManager;
    }

    public static IPlayerManager getPlayManager() {
        if (sPlayerManager == null) return new SystemPlayerManager();
        try {
            return sPlayerManager.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + sPlayerManager, e);
        }
    }
}
