/*
 * Gson fills token and upload_url from same-named JSON keys; either stays null when its key is
 * absent.
 */
package xyz.velrorix.android.bean;

import xyz.velrorix.android.service.IGsonBean;

/**
 * 云存储上传凭证及上传地址
 */
public class QiNiuCloudToken implements IGsonBean {

    private String token;
    private String upload_url;

    public String getToken() {
        return token;
    }

    public String getUpload_url() {
        return upload_url;
    }
}
