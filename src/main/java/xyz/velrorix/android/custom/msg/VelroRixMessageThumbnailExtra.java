/*
 * Gson bean holding one base64-encoded image string, written under the JSON key image_base64_str,
 * so renaming the field leaves the wire format unchanged.
 */
package xyz.velrorix.android.custom.msg;

import com.google.gson.annotations.SerializedName;

import xyz.velrorix.android.service.IGsonBean;

public class VelroRixMessageThumbnailExtra implements IGsonBean {

    public String getImageBase64Str() {
        return imageBase64Str;
    }

    public void setImageBase64Str(String imageBase64Str) {
        this.imageBase64Str = imageBase64Str;
    }

    @SerializedName("image_base64_str")
    private String imageBase64Str;
}
