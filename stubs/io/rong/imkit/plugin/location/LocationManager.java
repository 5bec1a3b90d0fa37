// Stand-in for RongCloud IMKit's io.rong.imkit.plugin.location.LocationManager (SDK not served here). The stand-in has no map or
// real-time location sharing, so there is nothing to leave or unbind when the chat screen exits.
package io.rong.imkit.plugin.location;

public class LocationManager {
    private static final LocationManager INSTANCE = new LocationManager();

    public interface IParticipantChangedListener {
    }

    public interface IUserInfoProvider {
    }

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    public void quitLocationSharing() {
    }

    public void setParticipantChangedListener(IParticipantChangedListener listener) {
    }

    public void setUserInfoProvider(IUserInfoProvider provider) {
    }

    public void unBindConversation() {
    }
}
