/*
 * Custom RongIM message content, tagged HIM:Mentioned and flagged ISCOUNTED, that carries a
 * mentioned moment and a snapshot of the sender. Its byte payload is JSON: moment is stored as a
 * string holding its own JSON text, and user as a nested object. Its Parcel form writes both as
 * Gson JSON strings, moment first, and the Parcel constructor reads them back in the same order.
 */
package xyz.velrorix.android.custom.msg;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.velrorix.android.bean.feed.MomentDetail;
import xyz.velrorix.android.util2.JsonUtils;

@MessageTag(value = "HIM:Mentioned", flag = MessageTag.ISCOUNTED)
public class VelrorixMentionMessage extends MessageContent {

    public MomentDetail getMoment() {
        return moment;
    }

    public void setMoment(MomentDetail moment) {
        this.moment = moment;
    }

    public TempUserInfo getUser() {
        return user;
    }

    public void setUser(TempUserInfo user) {
        this.user = user;
    }

    private MomentDetail moment;
    private TempUserInfo user;

    public VelrorixMentionMessage(MomentDetail mentionMoment, TempUserInfo temp) {
        this.moment = mentionMoment;
        this.user = temp;
    }

    /**
     * Rebuilds content from bytes produced by encode. A missing key leaves that field null, and a
     * JSONException is swallowed, so malformed input can give an object with one or both fields
     * unset.
     */
    public VelrorixMentionMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("moment")) {

                // optString returns the JSON text that encode stored as a string, so it is parsed
                // a second time here by Gson.
                moment = JsonUtils.fromJson(jsonObj.optString("moment"), MomentDetail.class);
            }
            if (jsonObj.has("user")) {
                JSONObject jo = jsonObj.getJSONObject("user");
                // The nested object is turned back into text so that Gson can map it onto
                // TempUserInfo.
                user = JsonUtils.fromJson(jo.toString(), TempUserInfo.class);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // moment is put as a string, so the payload nests escaped JSON text; user is a real
            // nested object and is left out when null.
            jsonObj.put("moment", JsonUtils.toJson(moment));
            if (user != null) {

                jsonObj.put("user", new JSONObject(JsonUtils.toJson(user)));

            }
        } catch (JSONException e) {
            // After a JSON error the partly filled object is still encoded below.
            Log.e("JSONException", e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rebuilds content through the Parcel constructor, which must read the fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<VelrorixMentionMessage> CREATOR = new Parcelable.Creator<VelrorixMentionMessage>() {
        public VelrorixMentionMessage createFromParcel(Parcel parcel) {
            return new VelrorixMentionMessage(parcel);
        }

        public VelrorixMentionMessage[] newArray(int size) {
            return new VelrorixMentionMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: moment then user, which is the order the Parcel constructor reads them.
        ParcelUtils.writeToParcel(dest, JsonUtils.toJson(moment));
        ParcelUtils.writeToParcel(dest, JsonUtils.toJson(user));
    }


    public VelrorixMentionMessage(Parcel in) {
        moment = JsonUtils.fromJson(ParcelUtils.readFromParcel(in), MomentDetail.class);
        user = JsonUtils.fromJson(ParcelUtils.readFromParcel(in), TempUserInfo.class);
    }

}
