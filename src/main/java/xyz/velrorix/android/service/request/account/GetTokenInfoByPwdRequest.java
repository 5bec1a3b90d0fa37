/*
 * Collects login credentials and turns them into the form map for the token endpoint. The two
 * public getters differ only in grant_type, which is password or sms_code. Both include the same
 * username, password and enable_sms_code fields.
 */
package xyz.velrorix.android.service.request.account;

import java.util.HashMap;
import java.util.Map;
import xyz.velrorix.android.service.IGsonBean;

/**
 * 登录表单：用户名加密码，或用户名加短信验证码
 */
public class GetTokenInfoByPwdRequest implements IGsonBean {

    private String username;
    private String password;
    /**
     * Defaults to false, so enable_sms_code is sent as false unless set.
     */
    private boolean enableSmsCode;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEnableSmsCode(boolean enableSmsCode) {
        this.enableSmsCode = enableSmsCode;
    }

    public Map<String, String> getPwdFormData() {
        return formData("password");
    }

    public Map<String, String> getCodeFormData() {
        return formData("sms_code");
    }

    private Map<String, String> formData(String grantType) {
        Map<String, String> form = new HashMap<>();
        form.put("grant_type", grantType);
        form.put("username", username);
        form.put("password", password);
        form.put("enable_sms_code", String.valueOf(enableSmsCode));
        return form;
    }

}
