package xyz.velrorix.android.startup;

import xyz.velrorix.android.manager.FriendDataSource;

public class FriendSyncTask implements StartupTask {
    @Override
    public void run2() {
        // sync friends
        FriendDataSource.syncFriends();
    }
}
