/*
 * Singleton that returns the same fixed user id string on every call.
 */
package xyz.velrorix.android.util2;

public enum UserInfo {
    INSTANCE;

    public String getUserId(){
        return "velrorix";
    }
}
