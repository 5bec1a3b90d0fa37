/*
 * Ordered lists of startup task classes handed to TaskDispatcher, each run front to back:
 * INIT_TASKS for app setup and USER_TASKS for account and user data.
 */
package xyz.velrorix.android.startup;

public class StartupTasks {

    public static final Class[] INIT_TASKS = new Class[]{
            MmkvInitTask.class,
            NetworkInitTask.class
    };

    public static final Class[] USER_TASKS = new Class[]{
            // validate account first
            AccountValidationTask.class,
            CityInitTask.class,
            TokenRefreshTask.class,
            FriendSyncTask.class
    };
}
