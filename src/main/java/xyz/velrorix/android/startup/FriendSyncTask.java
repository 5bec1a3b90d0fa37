/*
 * Startup step that asks FriendDataSource to sync the friend list.
 */
package xyz.velrorix.android.startup;

import xyz.velrorix.android.manager.FriendDataSource;

public class FriendSyncTask implements StartupTask {
    @Override
    public void run() {
        // sync friends
        FriendDataSource.syncFriends();
    }
}
