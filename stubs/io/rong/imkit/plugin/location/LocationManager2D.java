// Stand-in for RongCloud IMKit's io.rong.imkit.plugin.location.LocationManager2D (SDK not served here). The stand-in has no map or
// real-time location sharing; the chat screen only leaves sharing and unbinds on exit, which clears this state.
package io.rong.imkit.plugin.location;

public class LocationManager2D {
    private static final LocationManager2D INSTANCE = new LocationManager2D();
    private IParticipantChangedListener participantChangedListener;
    private IUserInfoProvider userInfoProvider;
    private boolean sharing;
    private String boundTargetId;

    public interface IParticipantChangedListener {
        void onParticipantChanged(java.util.List<String> userIds);
    }

    public interface IUserInfoProvider {
        void getUserInfo(String userId, Object callback);
    }

    public static LocationManager2D getInstance() {
        return INSTANCE;
    }

    public void quitLocationSharing() {
        sharing = false;
    }

    public void setParticipantChangedListener(IParticipantChangedListener listener) {
        participantChangedListener = listener;
    }

    public void setUserInfoProvider(IUserInfoProvider provider) {
        userInfoProvider = provider;
    }

    public void unBindConversation() {
        boundTargetId = null;
    }
}
