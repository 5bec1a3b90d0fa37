/*
 * Request body pairing a phone number with a usage string; the static factories fill both fields,
 * so callers pick the purpose by method instead of spelling out the usage value.
 */
package xyz.velrorix.android.service.request.account;

import xyz.velrorix.android.service.IGsonBean;

/**
 * 验证手机号码和验证码 请求格式
 */

public class VerifyPhoneAndCodeRequest implements IGsonBean {

    private String phone;
    private String usage;

    public static VerifyPhoneAndCodeRequest getLoginRequest(String phoneNumber) {
        return getRequest(phoneNumber, "login");
    }

    public static VerifyPhoneAndCodeRequest getRegisterRequest(String phoneNumber) {
        return getRequest(phoneNumber, "register");
    }

    /**
     * Shared builder behind both factories; it writes the fields directly and does no checking, so
     * a null or empty phone number passes through unchanged.
     */
    private static VerifyPhoneAndCodeRequest getRequest(String phoneNumber, String usage) {
        VerifyPhoneAndCodeRequest request = new VerifyPhoneAndCodeRequest();
        request.phone = phoneNumber;
        request.usage = usage;
        return request;
    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }
}
