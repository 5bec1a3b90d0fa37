/*
 * One step of startup work, built by TaskDispatcher through a no-argument constructor.
 */
package xyz.velrorix.android.startup;

public interface StartupTask {
    void run();
}
