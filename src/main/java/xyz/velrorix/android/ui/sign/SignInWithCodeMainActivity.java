/*
 * Signs a user in with an SMS code on a two-page pager: page 0 takes a phone number and page 1
 * takes the code. Moving to page 1 writes a masked number into its hint, starts a 60-second resend
 * countdown and requests a login code. Completing the code exchanges it for a token, then loads
 * the profile, stores both in AccountManager, broadcasts the login and opens MainActivity.
 * currentItem mirrors the pager position and drives the back action. The countdown's Disposable is
 * kept so onDestroy can stop it, and the scenario extra only decides whether page 0 shows its
 * registered-user hint.
 */
package xyz.velrorix.android.ui.sign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.velrorix.lib.toast.ToastUtils;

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
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.service.response.account.AccountResponse;
import xyz.velrorix.android.ui.VelroRixBaseActivity;
import xyz.velrorix.android.ui.adapter.MyViewPagerAdapter;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.VelroRixViewPager;
import xyz.velrorix.android.ui.widget.PhoneNumSpaceEditText;
import xyz.velrorix.android.ui.widget.VerifyCodeView;
import xyz.velrorix.android.util2.StringUtils;

public class SignInWithCodeMainActivity extends VelroRixBaseActivity {

    /**
     * These are the intent extra keys and the two scenario values, read back in onCreate and
     * initPhoneView. A missing scenario falls back to SCENARIO_COMMON.
     */
    public static String KEY_SCENARIO = "scenario";
    public static String KEY_PHONE_NUM = "phone_num";
    public static int SCENARIO_COMMON = 1;
    public static int SCENARIO_ALREADY_REGISTER = 2;

    private VelroRixCommonTitleBar titleBar;
    private VelroRixViewPager viewPager;
    private View verifyCodeView;
    /**
     * Set in the countdown's doOnSubscribe and disposed in onDestroy; it refers only to the most
     * recently started countdown.
     */
    private Disposable timeDownDisposable;
    /**
     * Holds the spaceless number used for both the code request and the token request. It is set
     * by a valid entry or by a prefilled intent extra, and an invalid edit leaves the last value
     * in place.
     */
    private String phoneNum;
    private String verifyCode;
    /**
     * Tracks the selected page (0 for phone, 1 for code) through onPageSelected; the back listener
     * and the next button compute their targets from it.
     */
    private int currentItem = 0;
    private List<View> viewList = new ArrayList<>();
    private PagerAdapter pagerAdapter;


    private int scenario= SCENARIO_COMMON;


    public static void start(Activity activity,int scenario,String num) {
        activity.startActivity(buildIntent(activity,scenario,num));
    }

    /**
     * Starts without a number, so buildIntent stores a null phone extra, which initPhoneView
     * treats as empty.
     */
    public static void start(Activity activity,int scenario) {
        activity.startActivity(buildIntent(activity,scenario,null));
    }

    public static Intent buildIntent(Activity activity,int scenario,String phone_num) {
        Intent intent = new Intent(activity, SignInWithCodeMainActivity.class);
        intent.putExtra(KEY_SCENARIO,scenario);
        intent.putExtra(KEY_PHONE_NUM,phone_num);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_sign_in_with_verify_code);

        Intent intent = getIntent();
        if (intent!=null){
            scenario = intent.getIntExtra(KEY_SCENARIO,SCENARIO_COMMON);
        }

        viewPager = (VelroRixViewPager)findViewById(R.id.vp);
        titleBar = (VelroRixCommonTitleBar)findViewById(R.id.titlebar);

        // Back moves one page left, or finishes on the first page. From page 1 the index is 0, so
        // the pager returns to the phone page; from page 0 the index is -1, so the activity
        // closes.
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = currentItem - 1;
                if (index < 0) {
                    finish();
                }else{
                    viewPager.setCurrentItem(index);
                }
            }
        });

        // viewList must be filled before the adapter is built from it below.
        initViews();


        pagerAdapter = new MyViewPagerAdapter(viewList);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(currentItem);
        // Updating currentItem here keeps it correct after swipes as well as after setCurrentItem
        // calls.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
               currentItem  = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initViews() {
        // The order in the list, not the order of construction, fixes the pages: the phone page at
        // index 0 and the code page at index 1.
        verifyCodeView = initVerifyCodeView();
        View phoneView = initPhoneView();
        viewList.add(phoneView);
        viewList.add(verifyCodeView);
    }

    private View initPhoneView() {
        View phoneView = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_sign_in_step_1_phone,null);
        final PhoneNumSpaceEditText phone = (PhoneNumSpaceEditText) phoneView.findViewById(R.id.phone);
        final TextView nextBtn = (TextView)phoneView.findViewById(R.id.btn_next);
        TextView mobile_hint = (TextView)phoneView.findViewById(R.id.mobile_hint);
        // Validates on every edit. Spaces are removed, then the number must have at least 11
        // digits and pass StringUtils.isMobileNumber. Only then is phoneNum updated and the next
        // button enabled with a new click listener; any failure just disables the button.
        phone.setTextChangeListener(new PhoneNumSpaceEditText.TextChangeListener() {
            @Override
            public void textChange(String phone_num) {
                String phone = phone_num;
                if (!TextUtils.isEmpty(phone)){
                    phone = phone.replaceAll(" ","");
                }
                if (TextUtils.isEmpty(phone) || phone.length()<11 || !StringUtils.isMobileNumber(phone)) {
                    nextBtn.setEnabled(false);
                }else{
                    phoneNum = phone;
                    nextBtn.setEnabled(true);
                    nextBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Moves to the code page, fills its masked hint and starts the
                            // countdown before the "login" code request is sent, so the timer runs
                            // whatever the request's outcome.
                            viewPager.setCurrentItem(currentItem+1);
                            updateVerifyCodeView(phoneNum);
                            updateTimeCountDown();

                            ServiceFactory.create(VelroRixUserService.class)
                                    .getVerifyCode(phoneNum,"login")
                                    .enqueue(SignInWithCodeMainActivity.this,new BizCallback<BaseResponse>(SignInWithCodeMainActivity.this) {
                                        @Override
                                        public void onBizSuccess(BaseResponse baseResponse) {
                                            // The toast is shown only if the activity is still
                                            // alive, since the success can arrive after the screen
                                            // has closed.
                                            if (!ActivityUtils.isActivityAlive(SignInWithCodeMainActivity.this)){
                                                return;
                                            }
                                            ToastUtils.makeToast(SignInWithCodeMainActivity.this,"验证码发送成功，请注意查收").show();
                                        }
                                    });
                        }
                    });
                }
            }
        });
        // Both scenarios prefill a passed number the same way and differ only in whether
        // mobile_hint is visible. The number goes into phoneNum exactly as given, without the
        // space stripping done by the change listener.
        if (scenario == SCENARIO_COMMON) {
            mobile_hint.setVisibility(View.GONE);
            String num = getIntent().getStringExtra(KEY_PHONE_NUM);
            if (!TextUtils.isEmpty(num)) {
                phoneNum = num;
                phone.setText(phoneNum);
            }
        }else if (scenario == SCENARIO_ALREADY_REGISTER){
            //注册用户
            mobile_hint.setVisibility(View.VISIBLE);
            String num = getIntent().getStringExtra(KEY_PHONE_NUM);
            if (!TextUtils.isEmpty(num)) {
                phoneNum = num;
                phone.setText(phoneNum);
            }
        }
        return phoneView;
    }

    /**
     * Formats the code page's hint from the register_mobile_template string, using the number
     * after StringUtils.maskMiddleDigits. The method does nothing if the code page has not been
     * built yet.
     */
    private void updateVerifyCodeView(String phoneNum) {
        if (verifyCodeView!=null){
            TextView mobile_hint = (TextView)verifyCodeView.findViewById(R.id.mobile_hint);
            mobile_hint.setText(String.format(getResources().getString(R.string.register_mobile_template),StringUtils.maskMiddleDigits(phoneNum)));
        }
    }

    /**
     * The page's own next button is hidden, so submission happens only from textCompleted, once
     * VerifyCodeView reports the full code.
     */
    private View initVerifyCodeView() {
        View v = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_sign_in_step_2_verify_code, null);
        final VerifyCodeView vcv = (VerifyCodeView)v.findViewById(R.id.verify_code_view);
        final TextView nextBtn = (TextView)v.findViewById(R.id.btn_next);
        nextBtn.setVisibility(View.GONE);
        // The countdown's end re-enables this button; a tap restarts the countdown and asks for a
        // new "login" code, as the phone page's next button does.
        v.findViewById(R.id.get_verify_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTimeCountDown();
                ServiceFactory.create(VelroRixUserService.class)
                        .getVerifyCode(phoneNum,"login")
                        .enqueue(SignInWithCodeMainActivity.this,new BizCallback<BaseResponse>(SignInWithCodeMainActivity.this) {
                            @Override
                            public void onBizSuccess(BaseResponse baseResponse) {
                                if (!ActivityUtils.isActivityAlive(SignInWithCodeMainActivity.this)){
                                    return;
                                }
                                ToastUtils.makeToast(SignInWithCodeMainActivity.this,"验证码发送成功，请注意查收").show();
                            }
                        });
            }
        });

        vcv.setTextChangedListener(new VerifyCodeView.TextChangedListener() {
            @Override
            public void textChanged(CharSequence text) {
            }

            @Override
            public void textCompleted(CharSequence text) {

                showLoading(false);
                // Reuses the password request type: the code goes in the password field, and
                // setEnableSmsCode(true) together with getCodeFormData selects the code-based
                // form.
                GetTokenInfoByPwdRequest request = new GetTokenInfoByPwdRequest();
                request.setPassword(text.toString());
                request.setUsername(phoneNum);
                request.setEnableSmsCode(true);
                ServiceFactory.create(VelroRixUserService.class).refreshToken(request.getCodeFormData()).enqueue(SignInWithCodeMainActivity.this, new BizCallback<UserTokenBean>(SignInWithCodeMainActivity.this) {
                    @Override
                    public void onBizSuccess(UserTokenBean userTokenBean) {

                        // The token is saved before the profile request is chained, matching the
                        // password flow.
                        AccountManager.updateUserToken(userTokenBean);

                        ServiceFactory.create(VelroRixUserService.class)
                                .getMyUserInfo()
                                .enqueue(SignInWithCodeMainActivity.this,new BizCallback<AccountResponse>(SignInWithCodeMainActivity.this) {
                                    @Override
                                    public void onBizSuccess(AccountResponse accountResponse) {
                                        // The account is stored and the login broadcast sent
                                        // before MainActivity starts and this screen finishes.
                                        AccountManager.updateAccount(accountResponse.getData());
                                        AccountStateReceiver.sendLogin(SignInWithCodeMainActivity.this);
                                        MainActivity.start(SignInWithCodeMainActivity.this);
                                        finish();
                                    }

                                    // Hides the loading shown in textCompleted once the profile
                                    // call ends.
                                    @Override
                                    public void onComplete(Call<AccountResponse> call) {
                                        super.onComplete(call);
                                        hideUncancelableLoading();
                                    }
                                });
                    }

                    // After the base error handling, the loading is hidden so another code can be
                    // entered.
                    @Override
                    public void onError(Call<UserTokenBean> call, ErrorInfo errorInfo) {
                        super.onError(call, errorInfo);

                        hideUncancelableLoading();
                    }
                });

            }
        });
        return v;
    }

    /**
     * interval emits 0, 1, 2 and so on, starting immediately and then once per second. take(61)
     * keeps 0 to 60, and map turns them into 60 down to 0, so the label counts 60, 59 … 0 over
     * about 60 seconds. onComplete then re-enables the button. doOnSubscribe greys and disables
     * the button and stores the Disposable for onDestroy.
     */
    private void updateTimeCountDown() {

        // Without the code page there is no button to drive, so no timer is started.
        if (verifyCodeView == null) return;
        final TextView verifyBtn = (TextView) verifyCodeView.findViewById(R.id.get_verify_btn);
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .take(61L)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return 60L - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                        timeDownDisposable = disposable;
                        verifyBtn.setEnabled(false);
                        verifyBtn.setTextColor(getResources().getColor(R.color.tv_b1b1b1));
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Long time) {
                        verifyBtn.setEnabled(false);
                        verifyBtn.setText("重新获取("+time+")");
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        verifyBtn.setEnabled(true);
                        verifyBtn.setText("重新获取");
                        verifyBtn.setTextColor(Color.BLACK);
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing stops ticks that would otherwise touch the button after the activity is gone;
        // the null check covers the case where no code was ever requested.
        if (timeDownDisposable != null && !timeDownDisposable.isDisposed()) {
            timeDownDisposable.dispose();
        }
    }

}
