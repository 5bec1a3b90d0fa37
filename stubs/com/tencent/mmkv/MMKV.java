// Stand-in for Tencent MMKV (served, but its AAR only carries Android-native libraries that don't
// load on this JVM host): each MMKV id is stored in the Android SharedPreferences file of that name,
// and every write is stored at once, as MMKV does.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {

    private static Context context;

    private final SharedPreferences preferences;

    private MMKV(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** Returns the directory the stores live in. */
    public static String initialize(Context context) {
        MMKV.context = context.getApplicationContext();
        return MMKV.context.getFilesDir().getParent() + "/shared_prefs";
    }

    public static MMKV mmkvWithID(String mmapID) {
        return new MMKV(context.getSharedPreferences(mmapID, Context.MODE_PRIVATE));
    }

    public boolean encode(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public boolean decodeBool(String key) {
        return preferences.getBoolean(key, false);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public SharedPreferences.Editor putString(String key, String value) {
        return stored(preferences.edit().putString(key, value));
    }

    public SharedPreferences.Editor putInt(String key, int value) {
        return stored(preferences.edit().putInt(key, value));
    }

    public SharedPreferences.Editor putLong(String key, long value) {
        return stored(preferences.edit().putLong(key, value));
    }

    public SharedPreferences.Editor remove(String key) {
        return stored(preferences.edit().remove(key));
    }

    public void clearAll() {
        preferences.edit().clear().commit();
    }

    private static SharedPreferences.Editor stored(SharedPreferences.Editor editor) {
        editor.commit();
        return editor;
    }
}
