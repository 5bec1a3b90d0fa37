/*
 * Runs phone-number sign-up and SMS-code login as a four-page ViewPager: phone entry (page 0), SMS
 * code (page 1), password (page 2) and a closing page (page 3). The phone page asks the server
 * about the number and may switch the shared isRegister flag. gotoLoginVerifyCode then requests a
 * code, moves to page 1 and starts a resend countdown. In login mode a completed code is exchanged
 * for a token and the activity hands off to MainActivity. In register mode the code is verified,
 * the password page registers and fetches a token, and the last page opens
 * CompleteUserInfoMainActivity.
 */
package xyz.velrorix.android.ui.sign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.UserTokenBean;
import xyz.velrorix.android.broadcast.AccountStateReceiver;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.network.SilentBizCallback;
import xyz.velrorix.android.network.ErrorInfo;
import xyz.velrorix.android.service.VelroRixUserService;
import xyz.velrorix.android.service.request.account.GetTokenInfoByPwdRequest;
import xyz.velrorix.android.service.request.account.RegisterAccountRequest;
import xyz.velrorix.android.service.request.account.VerifyPhoneAndCodeRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.service.response.account.AccountResponse;
import xyz.velrorix.android.ui.VelroRixBaseActivity;
import xyz.velrorix.android.ui.VelrorixInviteCodeSheetFragment;
import xyz.velrorix.android.ui.adapter.MyViewPagerAdapter;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.VelroRixViewPager;
import xyz.velrorix.android.ui.widget.PhoneNumSpaceEditText;
import xyz.velrorix.android.ui.widget.VerifyCodeView;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.util2.StringUtils;
import com.velrorix.lib.toast.ToastUtils;

public class SignUpMainActivity extends VelroRixBaseActivity {

    /**
     * Intent extra key for the starting mode; onCreate falls back to true (register) when it is
     * absent.
     */
    private static final String KEY_IS_REGISTER = "Key_is_register";

    /**
     * Intent extra key for a phone number that is prefilled into the phone page.
     */
    private static final String KEY_PHONE_NUM = "key_phone_num";

    public static void start(Activity activity, String phoneNum, boolean isRegister) {
        Intent intent = buildIntent(activity, phoneNum, isRegister);
        activity.startActivity(intent);
    }

    /**
     * Packs the mode and phone number under the two keys that onCreate reads back, so callers that
     * need the Intent itself can use this instead of start.
     */
    public static Intent buildIntent(Activity activity, String phoneNum, boolean isRegister) {
        Intent intent = new Intent(activity, SignUpMainActivity.class);
        intent.putExtra(KEY_IS_REGISTER, isRegister);
        intent.putExtra(KEY_PHONE_NUM, phoneNum);
        return intent;
    }

    private VelroRixViewPager viewPager;

    private PagerAdapter pagerAdapter;

    /**
     * Mirrors the pager's selected page and is updated only in onPageSelected; back handling and
     * the "+1" page advances in the network callbacks read it.
     */
    private int currentItem = 0;

    private VelroRixCommonTitleBar titleBar;

    /**
     * Handle of the most recent resend countdown, kept so back navigation and onDestroy can stop
     * its ticks from updating the button.
     */
    private Disposable timeDownDisposable;

    /**
     * Page order here is the page index used throughout: 0 phone, 1 code, 2 password, 3 last.
     */
    private List<View> viewList = new ArrayList<>();

    private View phoneView, verifyCodeView, pwdView, jumpView;

    /**
     * Digits-only number taken from the phone field once it passes validation; every later request
     * uses it.
     */
    private String phoneNum = "";

    /**
     * Filled when the code widget reports completion, and read later by both the verify/login call
     * and the registration request.
     */
    private String verifyCode = "";

    /**
     * Written in afterTextChanged of the password field, which runs after onTextChanged, so the
     * register click handler reads the latest text at click time.
     */
    private String passWord = "";

    private String region = "86";

    /**
     * Current mode: true sends a "register" code and verifies it, false sends a "login" code and
     * signs in with it. The phone-page server check can flip it.
     */
    private boolean isRegister = true;

    /**
     * Starting mode, restored into isRegister whenever the phone field stops holding a valid
     * number. That way a mode switch made by the server check is undone once the user edits the
     * number.
     */
    private boolean originMode = isRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_sign_up);
        // Read before originMode is copied so both start from the caller's choice rather than the
        // field default.
        isRegister = getIntent().getBooleanExtra(KEY_IS_REGISTER, true);
        phoneNum = getIntent().getStringExtra(KEY_PHONE_NUM);
        originMode = isRegister;
        viewPager = (VelroRixViewPager) findViewById(R.id.vp);
        titleBar = (VelroRixCommonTitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
        // Must run before the adapter is built, because MyViewPagerAdapter receives viewList and
        // the four pages have to be in it by then.
        initViews();
        pagerAdapter = new MyViewPagerAdapter(viewList);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentItem);
        // Keeps currentItem in sync with swipes and programmatic page changes alike, and hides the
        // title bar (with its back button) only on the last page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentItem = position;
                if (currentItem == 3) {
                    titleBar.setVisibility(View.INVISIBLE);
                } else {
                    titleBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Inflates every page up front. Later code can then reach views on another page, such as the
     * countdown button on page 1, through these fields.
     */
    private void initViews() {
        phoneView = initPhoneView();
        verifyCodeView = initVerifyCodeView();
        pwdView = initPwdView();
        jumpView = initLastView();

        viewList.add(phoneView);
        viewList.add(verifyCodeView);
        viewList.add(pwdView);
        viewList.add(jumpView);
    }

    /**
     * Fills the code page's hint with the number, formatted into a string resource with its middle
     * digits masked by StringUtils.maskMiddleDigits.
     */
    private void updateVerifyCodeView(String phoneNum) {
        if (verifyCodeView == null) {
            return;
        }
        TextView mobileView = (TextView) verifyCodeView.findViewById(R.id.mobile_hint);
        mobileView.setText(String.format(getResources().getString(R.string.register_mobile_template), StringUtils.maskMiddleDigits(phoneNum)));
    }

    /**
     * Ticks once a second on an io thread, and each tick updates the resend button on the main
     * thread. It does nothing if the code page was never created.
     */
    private void updateTimeCountDown() {
        if (verifyCodeView == null) {
            return;
        }
        final TextView verifyBtn = (TextView) verifyCodeView.findViewById(R.id.get_verify_btn);
        // interval starts at 0 and take(61) keeps ticks 0..60; after the map below, the button
        // shows 60, 59, …, 0, which is about a minute, and then onComplete re-enables it.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .take(61)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        // Turns the elapsed tick count into seconds left, e.g. tick 15 gives 45.
                        return 60 - aLong;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Saves the handle so cancelDisposable can stop this countdown. The button
                        // is disabled and greyed before the first tick arrives.
                        timeDownDisposable = disposable;
                        verifyBtn.setEnabled(false);
                        verifyBtn.setTextColor(getResources().getColor(R.color.tv_b1b1b1));
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Shows the remaining seconds in the button label while it stays disabled.
                        verifyBtn.setEnabled(false);
                        verifyBtn.setText("重新获取(" + aLong + ")");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Runs only when all 61 ticks have arrived; disposing the countdown early
                        // does not reach this callback.
                        verifyBtn.setEnabled(true);
                        verifyBtn.setText("重新获取");
                        verifyBtn.setTextColor(Color.BLACK);
                    }
                });
    }

    /**
     * Builds page 0. The phone text listener validates the input and, for a valid number, wires
     * nextBtn to the server account check and loginBtn to sending a code. The prefilled number is
     * set after the listener is registered, so a change notification for it goes through the same
     * validation.
     */
    private View initPhoneView() {
        View phoneView = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_sign_in_step_1_phone, null);
        PhoneNumSpaceEditText phoneText = (PhoneNumSpaceEditText) phoneView.findViewById(R.id.phone);
        final TextView nextBtn = (TextView) phoneView.findViewById(R.id.btn_next);
        final TextView hintView = (TextView) phoneView.findViewById(R.id.mobile_hint);
        final TextView loginBtn = (TextView) phoneView.findViewById(R.id.btn_next_login);

        phoneText.setTextChangeListener(new PhoneNumSpaceEditText.TextChangeListener() {
            @Override
            public void textChange(String phone) {
                // The widget's text may contain spaces between digit groups, so they are stripped
                // first, e.g. "123 4567 8901" becomes "12345678901".
                if (!TextUtils.isEmpty(phone)) {
                    phone = phone.replaceAll(" ", "");
                }
                // At least 11 digits plus StringUtils.isMobileNumber are both required. Only then
                // is phoneNum updated and the buttons armed; any other input falls through to the
                // reset below.
                if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
                    if (StringUtils.isMobileNumber(phone)) {
                        phoneNum = phone;
                        nextBtn.setVisibility(View.VISIBLE);
                        loginBtn.setVisibility(View.GONE);
                        nextBtn.setEnabled(true);
                        nextBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Shows a loading overlay that hideUncancelableLoading in
                                // onComplete removes whatever the outcome.
                                showLoading(false);
                                ServiceFactory.create(VelroRixUserService.class)
                                        .checkPhoneAccount(phoneNum)
                                        .enqueue(SignUpMainActivity.this, new SilentBizCallback<BaseResponse>(SignUpMainActivity.this) {
                                            @Override
                                            public void onBizSuccess(BaseResponse bean) {
                                                if (!ActivityUtils.isActivityAlive(SignUpMainActivity.this)) {
                                                    return;
                                                }
                                                // A successful check while registering switches to
                                                // login mode: the hint is shown, and nextBtn is
                                                // swapped for loginBtn, whose click then sends a
                                                // login code. In login mode a successful check sends
                                                // the login code at once.
                                                if (isRegister) {
                                                    //模式未改变是注册
                                                    hintView.setText(getResources().getString(R.string.app_hint_already_register));
                                                    hintView.setVisibility(View.VISIBLE);
                                                    loginBtn.setVisibility(View.VISIBLE);
                                                    loginBtn.setText("下一步");
                                                    nextBtn.setVisibility(View.GONE);
                                                    loginBtn.setEnabled(true);
                                                    isRegister = false;
                                                } else {
                                                    //发送验证码
                                                    gotoLoginVerifyCode(true);
                                                }
                                            }

                                            @Override
                                            public void onError(Call<BaseResponse> call, ErrorInfo errorInfo) {
                                                super.onError(call, errorInfo);
                                                if (!ActivityUtils.isActivityAlive(SignUpMainActivity.this)) {
                                                    return;
                                                }
                                                // While registering, an error that carries a
                                                // business response continues straight to the
                                                // register code. An error with no such response only
                                                // leaves isRegister true. In login mode the error
                                                // shows the hint and swaps in loginBtn, switching to
                                                // register mode.
                                                if (isRegister) {
                                                    BaseResponse response = (BaseResponse) errorInfo.getBizResponse();
                                                    isRegister = true;
                                                    if (response != null) {
                                                        gotoLoginVerifyCode(false);
                                                    }
                                                } else {
                                                    hintView.setText(getResources().getString(R.string.app_hint_need_register));
                                                    hintView.setVisibility(View.VISIBLE);
                                                    loginBtn.setVisibility(View.VISIBLE);
                                                    loginBtn.setText("去注册");
                                                    nextBtn.setVisibility(View.GONE);
                                                    loginBtn.setEnabled(true);
                                                    isRegister = true;
                                                }
                                            }

                                            @Override
                                            public void onComplete(Call<BaseResponse> call) {
                                                super.onComplete(call);
                                                hideUncancelableLoading();
                                            }
                                        });
                            }
                        });
                        loginBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Uses the mode as it stands when clicked; after a switch above
                                // this gives login for false and register for true.
                                gotoLoginVerifyCode(!isRegister);
                            }
                        });

                        // Returns so the reset below applies only to input that failed validation.
                        return;
                    }
                }
                nextBtn.setEnabled(false);
                hintView.setVisibility(View.GONE);
                loginBtn.setEnabled(false);
                nextBtn.setVisibility(View.VISIBLE);
                loginBtn.setVisibility(View.GONE);
                // Invalid input hides the hint and loginBtn and shows a disabled nextBtn. The mode
                // goes back to the caller's original choice, so the next valid number is checked
                // from that mode again.
                isRegister = originMode;
            }
        });

        //初始化手机号
        phoneText.setText(phoneNum);

        return phoneView;
    }


    private void clearVerifyCode() {
        if (verifyCodeView != null) {
            VerifyCodeView vc = (VerifyCodeView) verifyCodeView.findViewById(R.id.verify_code_view);
            vc.clearText();
        }
    }

    //跳转到输入验证码界面
    private void gotoLoginVerifyCode(boolean isLoginMode) {
        //跳转到登录
        if (isLoginMode) {
            // Login mode: clears any earlier code, moves to page 1, shows the masked number and
            // starts the countdown before sending the "login" code request. A success toast
            // appears only if the activity is still alive.
            clearVerifyCode();
            viewPager.setCurrentItem(1);
            updateVerifyCodeView(phoneNum);
            updateTimeCountDown();
            ServiceFactory.create(VelroRixUserService.class)
                    .getVerifyCode(phoneNum, "login")
                    .enqueue(this, new BizCallback<BaseResponse>(SignUpMainActivity.this) {
                                 @Override
                                 public void onBizSuccess(BaseResponse registerRes) {
                                     if (!ActivityUtils.isActivityAlive(SignUpMainActivity.this)) {
                                         return;
                                     }
                                     ToastUtils.makeText(SignUpMainActivity.this, "验证码发送成功，请注意查收").show();
                                 }
                             }
                    );
        } else {
            // 先判断，此时邀请码是否存在
            if (StringUtils.isEmpty(AccountManager.getInviteCode())) {
                // Registration needs an invite code. With none stored, the bottom sheet is shown,
                // and the page change, countdown and "register" code request run only from its
                // onSuccess callback.
                VelrorixInviteCodeSheetFragment fragment =
                        VelrorixInviteCodeSheetFragment.newInstance();
                fragment.setInviteCodeCallBack(new VelrorixInviteCodeSheetFragment.VerifyInviteCodeCallBack() {
                    @Override
                    public void onSuccess() {
                        clearVerifyCode();
                        viewPager.setCurrentItem(1);
                        updateVerifyCodeView(phoneNum);
                        updateTimeCountDown();
                        ServiceFactory.create(VelroRixUserService.class)
                                .getVerifyCode(phoneNum, "register")
                                .enqueue(SignUpMainActivity.this, new BizCallback<BaseResponse>(SignUpMainActivity.this) {
                                             @Override
                                             public void onBizSuccess(BaseResponse registerRes) {
                                                 if (!ActivityUtils.isActivityAlive(SignUpMainActivity.this)) {
                                                     return;
                                                 }
                                                 ToastUtils.makeText(SignUpMainActivity.this, "验证码发送成功，请注意查收").show();
                                             }
                                         }
                                );
                    }
                });
                fragment.show(getSupportFragmentManager(), "velrorix_invite_code_fragment");
                // Returns so nothing moves or is sent until the sheet reports success.
                return;
            }

            // Same steps as the login branch, but the code request is tagged "register".
            clearVerifyCode();
            viewPager.setCurrentItem(1);
            updateVerifyCodeView(phoneNum);
            updateTimeCountDown();
            ServiceFactory.create(VelroRixUserService.class)
                    .getVerifyCode(phoneNum, "register")
                    .enqueue(this, new BizCallback<BaseResponse>(SignUpMainActivity.this) {
                                 @Override
                                 public void onBizSuccess(BaseResponse registerRes) {
                                     if (!ActivityUtils.isActivityAlive(SignUpMainActivity.this)) {
                                         return;
                                     }
                                     ToastUtils.makeText(SignUpMainActivity.this, "验证码发送成功，请注意查收").show();
                                 }
                             }
                    );
        }
    }


    /**
     * Builds page 1. The resend button repeats gotoLoginVerifyCode for the current mode. Once the
     * code widget reports a completed code, nextBtn is enabled and its click either verifies the
     * code (register) or signs in with it (login).
     */
    private View initVerifyCodeView() {
        View verifyCodeView = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_sign_in_step_2_verify_code, null);
        VerifyCodeView verifyCodeText = (VerifyCodeView) verifyCodeView.findViewById(R.id.verify_code_view);
        final TextView nextBtn = (TextView) verifyCodeView.findViewById(R.id.btn_next);
        verifyCodeView.findViewById(R.id.get_verify_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoLoginVerifyCode(!isRegister);
            }
        });

        verifyCodeText.setTextChangedListener(new VerifyCodeView.TextChangedListener() {
            @Override
            public void textChanged(CharSequence text) {}

            @Override
            public void textCompleted(CharSequence text) {
                // Stores the completed code for the verify/login call and for
                // RegisterAccountRequest on the password page.
                verifyCode = text.toString();
                nextBtn.setEnabled(true);
                nextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading(false);
                        // In register mode the code is only checked, and success advances one page
                        // from page 1 to the password page.
                        if (isRegister) {
                            ServiceFactory.create(VelroRixUserService.class)
                                    .verifyPhoneAndCode(
                                            verifyCode,
                                            VerifyPhoneAndCodeRequest.getRegisterRequest(phoneNum))
                                    .enqueue(SignUpMainActivity.this, new BizCallback<BaseResponse>(SignUpMainActivity.this) {
                                                 @Override
                                                 public void onBizSuccess(BaseResponse bean) {
                                                     if (!ActivityUtils.isActivityAlive(SignUpMainActivity.this)) {
                                                         return;
                                                     }
                                                     viewPager.setCurrentItem(currentItem + 1);
                                                 }

                                                 @Override
                                                 public void onComplete(Call<BaseResponse> call) {
                                                     hideUncancelableLoading();
                                                 }
                                             }
                                    );
                        } else {
                            // 用验证码直接调用refreshToken
                            GetTokenInfoByPwdRequest request = new GetTokenInfoByPwdRequest();
                            // Login reuses the password-token request with the SMS code in the
                            // password slot; setEnableSmsCode and getCodeFormData select the
                            // code-based form.
                            request.setPassword(verifyCode);
                            request.setUsername(phoneNum);
                            request.setEnableSmsCode(true);
                            ServiceFactory.create(VelroRixUserService.class)
                                    .refreshToken(request.getCodeFormData())
                                    .enqueue(SignUpMainActivity.this, new BizCallback<UserTokenBean>(SignUpMainActivity.this) {
                                                 @Override
                                                 public void onBizSuccess(UserTokenBean userTokenBean) {
                                                     if (!ActivityUtils.isActivityAlive(SignUpMainActivity.this)) {
                                                         return;
                                                     }
                                                     // Saves the token before fetching user info, so the
                                                     // user-info request runs after the token is stored.
                                                     // On its success the account is saved, a login
                                                     // broadcast is sent, and MainActivity is started
                                                     // before this activity finishes.
                                                     AccountManager.updateUserToken(userTokenBean);
                                                     ServiceFactory.create(VelroRixUserService.class)
                                                             .getMyUserInfo()
                                                             .enqueue(SignUpMainActivity.this, new BizCallback<AccountResponse>(SignUpMainActivity.this) {
                                                                 @Override
                                                                 public void onBizSuccess(AccountResponse accountResponse) {
                                                                     if (!ActivityUtils.isActivityAlive(SignUpMainActivity.this)) {
                                                                         return;
                                                                     }
                                                                     AccountManager.updateAccount(accountResponse.getData());
                                                                     AccountStateReceiver.sendLogin(SignUpMainActivity.this);
                                                                     MainActivity.start(SignUpMainActivity.this);
                                                                     finish();
                                                                 }

                                                                 @Override
                                                                 public void onComplete(Call<AccountResponse> call) {
                                                                     super.onComplete(call);
                                                                     // On a successful token call the loading overlay is
                                                                     // removed here, after the user-info call completes.
                                                                     hideUncancelableLoading();
                                                                 }
                                                             });
                                                 }

                                                 @Override
                                                 public void onError(Call<UserTokenBean> call, ErrorInfo errorInfo) {
                                                     super.onError(call, errorInfo);
                                                     // If the token call fails, the overlay is removed
                                                     // here instead.
                                                     hideUncancelableLoading();
                                                 }
                                             }
                                    );
                        }
                    }
                });
            }
        });
        return verifyCodeView;
    }


    /**
     * Builds page 2. The text watcher enables nextBtn once the password reaches six characters;
     * the click registers the account, then logs in with the password and advances to the last
     * page.
     */
    private View initPwdView() {
        View pwdView = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_sign_in_step_3_pwd, null);
        final EditText pwdText = (EditText) pwdView.findViewById(R.id.pwd);
        final TextView nextBtn = (TextView) pwdView.findViewById(R.id.btn_next);
        pwdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                CharSequence pwd = charSequence;

            // Six characters is the minimum, e.g. "abc12" leaves the button disabled and "abc123"
            // enables it. Each qualifying keystroke re-sets the same click handler.
            if (!TextUtils.isEmpty(pwd) && pwd.length() >= 6) {
                nextBtn.setEnabled(true);
                nextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hides the keyboard before the loading overlay appears.
                        hideInput(SignUpMainActivity.this, pwdText);
                        showLoading(false);
                        // Sends the stored invite code with the number, the code from page 1 and
                        // the password typed here.
                        ServiceFactory.create(VelroRixUserService.class)
                                .registerUser(
                                        AccountManager.getInviteCode(),
                                        RegisterAccountRequest.generate(
                                                phoneNum,
                                                verifyCode,
                                                passWord)
                                ).enqueue(SignUpMainActivity.this, new BizCallback<AccountResponse>(SignUpMainActivity.this) {
                                              @Override
                                              public void onBizSuccess(AccountResponse accountResponse) {
                                                  if (!ActivityUtils.isActivityAlive(SignUpMainActivity.this)) {
                                                      return;
                                                  }
                                                  // Account data is stored only when the response
                                                  // actually carries it; the token request below runs
                                                  // either way.
                                                  if (accountResponse != null && accountResponse.getData() != null) {
                                                      AccountManager.updateAccount(accountResponse.getData());
                                                  }
                                                  // Logs in with the new password through the password
                                                  // form data to obtain a token for the fresh account.
                                                  GetTokenInfoByPwdRequest request = new GetTokenInfoByPwdRequest();
                                                  request.setPassword(passWord);
                                                  request.setUsername(phoneNum);
                                                  ServiceFactory.create(VelroRixUserService.class)
                                                          .refreshToken(request.getPwdFormData())
                                                          .enqueue(SignUpMainActivity.this, new BizCallback<UserTokenBean>(SignUpMainActivity.this) {
                                                                       @Override
                                                                       public void onBizSuccess(UserTokenBean userTokenBean) {
                                                                           if (!ActivityUtils.isActivityAlive(SignUpMainActivity.this)) {
                                                                               return;
                                                                           }
                                                                           AccountManager.updateUserToken(userTokenBean);
                                                                           // Advances from page 2 to page 3, and onPageSelected
                                                                           // then hides the title bar.
                                                                           viewPager.setCurrentItem(currentItem + 1);

                                                                       }

                                                                       @Override
                                                                       public void onComplete(Call<UserTokenBean> call) {
                                                                           super.onComplete(call);
                                                                           // On a successful registration the overlay is
                                                                           // removed here, after the token call completes.
                                                                           hideUncancelableLoading();
                                                                       }
                                                                   }
                                                          );
                                              }

                                              @Override
                                              public void onError(Call<AccountResponse> call, ErrorInfo errorInfo) {
                                                  super.onError(call, errorInfo);
                                                  // A failed registration skips the token call, so the
                                                  // overlay is removed here.
                                                  hideUncancelableLoading();
                                              }
                                          }
                                );
                    }
                });
            } else {
                nextBtn.setEnabled(false);
            }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                 // Keeps passWord in step with the field; the click handler above reads it rather
                 // than the text it was created with.
                 passWord = editable.toString();
            }
        });

        return pwdView;
    }


    /**
     * Builds page 3, whose only action leaves the flow: it opens CompleteUserInfoMainActivity and
     * finishes this activity, so back navigation cannot return to the earlier pages.
     */
    private View initLastView() {
        View lastView = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_sign_in_step_4_last, null);
        TextView nextBtn = (TextView) lastView.findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CompleteUserInfoMainActivity.start(SignUpMainActivity.this);
                finish();
            }
        });
        return lastView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown so it no longer updates the button after the activity is
        // destroyed.
        cancelDisposable();
    }

    private void cancelDisposable() {
        // Only the last countdown started is held here, and disposing twice is avoided by the
        // isDisposed check.
        if (timeDownDisposable != null && !timeDownDisposable.isDisposed()) {
            timeDownDisposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    private void handleBackPress() {
        // The last page ignores back presses from both the system back key and the title bar,
        // matching its hidden title bar.
        if (currentItem == 3) {
            return;
        }
        // Steps back one page, e.g. from page 2 to page 1; from page 0 the result is -1, so the
        // activity finishes.
        int nextItem = currentItem - 1;
        if (nextItem < 0) {
            finish();
        } else {
            viewPager.setCurrentItem(nextItem);
            // Leaving a page stops the countdown; the next code request through
            // gotoLoginVerifyCode starts a fresh one.
            cancelDisposable();
        }
    }
}
