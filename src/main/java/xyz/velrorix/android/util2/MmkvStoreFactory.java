/*
 * Hands out three MMKV stores, for account, flags and global data, each opened by its fixed ID on
 * every call.
 */
package xyz.velrorix.android.util2;

import com.tencent.mmkv.MMKV;

public class MmkvStoreFactory {

    private static String accountStoreName = "account";

    private static String flagsStoreName = "velrorix_flags";

    private static String globalStoreName = "global_datas";

    public static MMKV getAccountStore() {
        return MMKV.mmkvWithID(accountStoreName);
    }

    public static MMKV getFlagsStore() {
        return MMKV.mmkvWithID(flagsStoreName);
    }

    public static MMKV getGlobalStore() {
        return MMKV.mmkvWithID(globalStoreName);
    }

}
