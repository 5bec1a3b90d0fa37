// Stand-in for RongCloud IMKit's io.rong.imkit.plugin.location.LocationManager2D (SDK not served here): the 2D-map
// flavour of LocationManager, its own instance.
package io.rong.imkit.plugin.location;

public class LocationManager2D extends LocationManager {
    private static final LocationManager2D INSTANCE = new LocationManager2D();

    public static LocationManager2D getInstance() {
        return INSTANCE;
    }
}
