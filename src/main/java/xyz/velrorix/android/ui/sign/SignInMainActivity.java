/*
 * Signs a user in with a phone number and password. The login button is enabled only while both
 * fields are long enough. A click exchanges the credentials for a token, then fetches the account
 * profile, stores both in AccountManager, broadcasts the login and opens MainActivity. The two
 * requests are chained, so the profile call starts only after the token is stored. The
 * uncancelable loading shown at click time is hidden when the token call fails or the profile call
 * completes. A second link passes the typed phone to SignUpMainActivity.
 */
package xyz.velrorix.android.ui.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.UserTokenBean;
import xyz.velrorix.android.broadcast.AccountStateReceiver;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.network.ErrorInfo;
import xyz.velrorix.android.service.VelroRixUserService;
import xyz.velrorix.android.service.request.account.GetTokenInfoByPwdRequest;
import xyz.velrorix.android.service.response.account.AccountResponse;
import xyz.velrorix.android.ui.VelroRixBaseActivity;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.PhoneNumSpaceEditText;

public class SignInMainActivity extends VelroRixBaseActivity{

    private VelroRixCommonTitleBar titleBar;
    private PhoneNumSpaceEditText editPhone;
    private EditText editPwd;
    private TextView btnLogin;
    private TextView tvLoginWithVerfyCode;



    public static void start(Activity activity) {
        activity.startActivity(buildIntent(activity));
    }

    public static Intent buildIntent(Activity activity) {
        return new Intent(activity, SignInMainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_sign_in_with_pwd);


        titleBar = (VelroRixCommonTitleBar)findViewById(R.id.titlebar);
        titleBar.setLeftBack(this);
        editPhone = (PhoneNumSpaceEditText)findViewById(R.id.phone);
        editPwd = (EditText) findViewById(R.id.pwd);
        btnLogin = (TextView)findViewById(R.id.btn_login);
        tvLoginWithVerfyCode = (TextView)findViewById(R.id.btn_login_with_verify_code);

        // Both fields rerun checkLoginButton on every edit, so the button state always follows the
        // current contents of both fields.
        editPhone.setTextChangeListener(new PhoneNumSpaceEditText.TextChangeListener() {
            @Override
            public void textChange(String phone) {
                checkLoginButton();
            }
        });

        editPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkLoginButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The loading shown here stays up until the token call's onError or the profile
                // call's onComplete hides it.
                showLoading(false);
                GetTokenInfoByPwdRequest request = new GetTokenInfoByPwdRequest();
                // The phone field shows grouping spaces, which are removed before sending; for
                // example "123 4567 8901" goes out as "12345678901".
                String username = editPhone.getText().toString().replaceAll(" ", "");
                request.setPassword(editPwd.getText().toString());
                request.setUsername(username);
                request.setEnableSmsCode(false);
                ServiceFactory.create(VelroRixUserService.class).refreshToken(request.getPwdFormData()).enqueue(this, new BizCallback<UserTokenBean>(SignInMainActivity.this) {
                    @Override
                    public void onBizSuccess(UserTokenBean userTokenBean) {

                        // Callbacks can arrive after the screen has gone away; returning here
                        // skips storing the token and skips the profile request for a dead
                        // activity.
                        if (!ActivityUtils.isActivityAlive(SignInMainActivity.this)){
                            return;
                        }

                        // The token is stored first because the profile request is only issued
                        // after a token has been saved locally.
                        AccountManager.updateUserToken(userTokenBean);

                        ServiceFactory.create(VelroRixUserService.class)
                                .getMyUserInfo()
                                .enqueue(SignInMainActivity.this,new BizCallback<AccountResponse>(SignInMainActivity.this) {
                                    @Override
                                    public void onBizSuccess(AccountResponse accountResponse) {
                                        // The account is saved and the login broadcast is sent, in
                                        // that order, before MainActivity starts and this screen
                                        // finishes.
                                        AccountManager.updateAccount(accountResponse.getData());
                                        AccountStateReceiver.sendLogin(SignInMainActivity.this);

                                        MainActivity.start(SignInMainActivity.this);
                                        finish();

                                    }

                                    // Hides the loading once the profile call ends, but only while
                                    // the activity is still alive.
                                    @Override
                                    public void onComplete(Call<AccountResponse> call) {
                                        super.onComplete(call);

                                        if (!ActivityUtils.isActivityAlive(SignInMainActivity.this)){
                                            return;
                                        }

                                        hideUncancelableLoading();
                                    }
                                });
                    }

                    // After the base error handling, the loading is hidden so the user can edit
                    // and retry, unless the activity is already gone.
                    @Override
                    public void onError(Call<UserTokenBean> call, ErrorInfo errorInfo) {
                        super.onError(call, errorInfo);

                        if (!ActivityUtils.isActivityAlive(SignInMainActivity.this)){
                            return;
                        }

                        hideUncancelableLoading();
                    }
                });
            }
        });

        tvLoginWithVerfyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the phone text exactly as shown, spaces included, with false as the third
                // argument.
                SignUpMainActivity.start(SignInMainActivity.this,editPhone.getText().toString(),false);
            }
        });


    }

    /**
     * Counts characters as displayed, spaces included: "123 4567" (8 characters) keeps the button
     * disabled, while "123 4567 89" (11 characters) enables it. The isEmpty checks guard the later
     * length() calls against a null text.
     */
    private void checkLoginButton() {
        if (!TextUtils.isEmpty(editPhone.getText()) && editPhone.getText().length()>=11 && !TextUtils.isEmpty(editPwd.getText()) && editPwd.getText().length()>=2) {
            btnLogin.setEnabled(true);
        }else{
            btnLogin.setEnabled(false);
        }
    }

}
