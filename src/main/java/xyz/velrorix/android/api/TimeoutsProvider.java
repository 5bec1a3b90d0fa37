/*
 * Source of the Timeouts that ServiceFactory applies when it builds its client.
 */
package xyz.velrorix.android.api;

public interface TimeoutsProvider {

    Timeouts getTimeouts();
}
