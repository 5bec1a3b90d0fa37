package xyz.velrorix.android.service.request.account;

import xyz.velrorix.android.service.IGsonBean;

/**
 * Registration body for phone, code and password.
 */
public class RegisterAccountRequest implements IGsonBean {

    private String phone;
    private String code;
    private String password;

    /**
     * There are no setters; this factory fills all three private fields in one step.
     */
    public static RegisterAccountRequest generate(String phone, String code, String password) {
        RegisterAccountRequest request = new RegisterAccountRequest();
        request.phone = phone;
        request.code = code;
        request.password = password;
        return request;
    }

}
