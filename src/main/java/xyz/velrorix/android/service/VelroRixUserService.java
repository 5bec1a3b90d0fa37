/*
 * Retrofit declaration of the account endpoints: token grant and refresh, current-user info, SMS
 * codes, phone checks, registration, profile completion, avatar and background updates, invitation
 * codes, IM token refresh and login records. Each endpoint uses whichever of JSON bodies, form
 * fields, a multipart part, path values or query values it needs.
 */
package xyz.velrorix.android.service;

import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.bean.UserTokenBean;
import xyz.velrorix.android.service.request.UpdateBgImgRequest;
import xyz.velrorix.android.service.request.account.CompleteAccountInfoRequest;
import xyz.velrorix.android.service.request.account.RegisterAccountRequest;
import xyz.velrorix.android.service.request.account.VerifyInviteCodeRequest;
import xyz.velrorix.android.service.request.account.VerifyPhoneAndCodeRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.service.response.InviteCodeMasterResponse;
import xyz.velrorix.android.service.response.account.AccountResponse;
import xyz.velrorix.android.service.response.account.AvatarUploadResponse;
import xyz.velrorix.android.service.response.account.RongTokenRefreshResponse;

/**
 * 账户接口
 */
public interface VelroRixUserService {

    /**
     * 获取或刷新令牌（表单：grant_type 为 password、sms_code 或 refresh_token），返回不带外层封装的 UserTokenBean
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<UserTokenBean> refreshToken(@FieldMap Map<String, String> form);

    /**
     * Returns the signed-in user's account wrapped in AccountResponse.
     */
    @GET("users/me")
    Call<AccountResponse> getMyUserInfo();

    /**
     * usage 为 login 或 register
     */
    @FormUrlEncoded
    @POST("sms/codes")
    Call<BaseResponse> getVerifyCode(@Field("phone") String phone, @Field("usage") String usage);

    /**
     * 成功表示该手机号已注册
     */
    @GET("accounts/phone/{phone}")
    Call<BaseResponse> checkPhoneAccount(@Path("phone") String phone);

    /**
     * The SMS code itself is a path segment, and the remaining data travels in the JSON body.
     */
    @POST("sms/codes/{code}/verify")
    Call<BaseResponse> verifyPhoneAndCode(@Path("code") String code, @Body VerifyPhoneAndCodeRequest request);

    /**
     * A null inviteCode is left out of the query, and the body is sent as JSON.
     */
    @POST("accounts")
    Call<AccountResponse> registerUser(@Query("invite_code") String inviteCode, @Body RegisterAccountRequest request);

    @Multipart
    @POST("users/me/avatar")
    Call<AvatarUploadResponse> uploadAvatar(@Part MultipartBody.Part avatar);

    /**
     * A PUT of the profile fields answers with the updated account.
     */
    @PUT("users/me")
    Call<AccountResponse> completeAccountInfo(@Body CompleteAccountInfoRequest request);

    /**
     * Issues an HTTP DELETE on the signed-in user.
     */
    @DELETE("users/me")
    Call<BaseResponse> delUser();

    /**
     * The code is a path segment, and the POST also carries a VerifyInviteCodeRequest body.
     */
    @POST("invitation-codes/{code}/validate")
    Call<BaseResponse> verifyInviteCode(@Path("code") String code, @Body VerifyInviteCodeRequest request);

    /**
     * Looks up the invitation code's owner details by the code in the path.
     */
    @GET("invitation-codes/{code}")
    Call<InviteCodeMasterResponse> getInviteCodeMasterInfo(@Path("code") String code);

    /**
     * The signed-in user's own invitation code, with the same response type as the lookup above.
     */
    @GET("users/me/invitation-code")
    Call<InviteCodeMasterResponse> getMyInviteCodeInfo();

    /**
     * A POST with no body on the signed-in user's path.
     */
    @POST("users/me/welcome-message")
    Call<BaseResponse> sendWelcomeMsg();

    /**
     * A POST with no body. The new token comes back in the response data.
     */
    @POST("users/me/rong-token")
    Call<RongTokenRefreshResponse> refreshRongToken();

    /**
     * A form-encoded POST with a single device_id field.
     */
    @FormUrlEncoded
    @POST("users/me/login-records")
    Call<BaseResponse> doRequestLastLoginRecord(@Field("device_id") String deviceId);

    /**
     * A PUT of UpdateBgImgRequest as the JSON body.
     */
    @PUT("users/me/background")
    Call<BaseResponse> updateBgImg(@Body UpdateBgImgRequest request);
}
