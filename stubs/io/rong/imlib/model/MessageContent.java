// Stand-in for RongCloud IMLib's io.rong.imlib.model.MessageContent (SDK not served here): the base of every message
// body. A subclass is tagged with @MessageTag, encodes itself to JSON bytes with encode() and is rebuilt on the
// receiving side through its (byte[]) constructor. The sender's UserInfo travels as the JSON key "user".
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;
    private boolean destruct;

    public MessageContent() {
    }

    public abstract byte[] encode();

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isDestruct() {
        return destruct;
    }

    public JSONObject getJSONUserInfo() {
        if (userInfo == null || userInfo.getUserId() == null) {
            return null;
        }
        JSONObject o = new JSONObject();
        try {
            o.put("id", userInfo.getUserId());
            o.put("name", userInfo.getName());
            if (userInfo.getPortraitUri() != null) {
                o.put("portrait", userInfo.getPortraitUri().toString());
            }
        } catch (JSONException ignored) {
        }
        return o;
    }

    public UserInfo parseJsonToUserInfo(JSONObject o) {
        if (o == null || o.optString("id", null) == null) {
            return null;
        }
        String portrait = o.optString("portrait", null);
        return new UserInfo(o.optString("id"), o.optString("name", null), portrait == null ? null : Uri.parse(portrait));
    }
}
