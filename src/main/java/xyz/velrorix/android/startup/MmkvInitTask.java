/*
 * Initializes MMKV with the application context and prints its storage root; it comes first in
 * INIT_TASKS, ahead of network setup.
 */
package xyz.velrorix.android.startup;

import com.tencent.mmkv.MMKV;

import xyz.velrorix.android.util2.AppContextHolder;

public class MmkvInitTask implements StartupTask {

    @Override
    public void run() {
        String rootDir = MMKV.initialize(AppContextHolder.getContext());
        System.out.println("mmkv root: " + rootDir);
    }
}
