// Stand-in for RongCloud IMKit's io.rong.imkit.manager.InternalModuleManager (SDK not served here). IMKit uses it to
// tell plug-in modules (location, call, ...) that the chat screen loaded; the stand-in has no plug-in modules to tell.
package io.rong.imkit.manager;

public class InternalModuleManager {
    private static final InternalModuleManager INSTANCE = new InternalModuleManager();

    public static InternalModuleManager getInstance() {
        return INSTANCE;
    }

    public void onLoaded() {
    }
}
