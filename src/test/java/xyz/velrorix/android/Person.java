package xyz.velrorix.android;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import xyz.velrorix.android.bean.AccountBean;
import xyz.velrorix.android.bean.UserTokenBean;
import xyz.velrorix.android.manager.AccountManager;

/**
 * Another person with the app on their own phone: signs up on the stand-in backend and calls it with their own
 * token. signIn() puts this person's session on the app under test, as a finished sign-in does.
 */
public final class Person {
    private static final Gson GSON = new Gson();
    public final String phone;
    public final String password = "secret1";
    public String accessToken;
    public String refreshToken;
    public JsonObject account;

    private Person(String phone) {
        this.phone = phone;
    }

    /** Registers with the backend's invite code and an SMS code; with a nickname, also completes the profile. */
    public static Person signUp(String phone, String nickname) {
        return signUp(phone, nickname, AppDriver.BACKEND.bootstrapInviteCode());
    }

    /** As signUp(phone, nickname), with someone's invite code. */
    public static Person signUp(String phone, String nickname, String inviteCode) {
        Person p = new Person(phone);
        p.form("/sms/codes", "phone=" + phone + "&usage=register");
        JsonObject register = new JsonObject();
        register.addProperty("phone", phone);
        register.addProperty("code", AppDriver.BACKEND.lastSmsCode(phone));
        register.addProperty("password", p.password);
        p.call("POST", "/accounts?invite_code=" + inviteCode, register);
        JsonObject token = p.form("/oauth/token", "grant_type=password&username=" + phone + "&password=" + p.password)
                .getAsJsonObject();
        p.accessToken = token.get("access_token").getAsString();
        p.refreshToken = token.get("refresh_token").getAsString();
        if (nickname != null) {
            JsonObject info = new JsonObject();
            info.addProperty("nickname", nickname);
            info.addProperty("gender", "male");
            info.addProperty("birthday", "2000-01-01");
            info.addProperty("city", "Beijing");
            p.call("PUT", "/users/me", info);
        }
        p.account = p.call("GET", "/users/me", null).getAsJsonObject().getAsJsonObject("data");
        return p;
    }

    public String userId() {
        return account.get("user_id").getAsString();
    }

    public String heyCode() {
        return account.get("hey_code").getAsString();
    }

    /** Makes this person the signed-in user of the app under test, as SignInMainActivity does on success. */
    public void signIn() {
        UserTokenBean token = GSON.fromJson("{\"access_token\":\"" + accessToken + "\",\"refresh_token\":\""
                + refreshToken + "\",\"expires_in\":7200}", UserTokenBean.class);
        AccountManager.updateUserToken(token);
        AccountManager.updateAccount(GSON.fromJson(account, AccountBean.class));
    }

    public JsonElement form(String path, String form) {
        return send("POST", path, "application/x-www-form-urlencoded", form);
    }

    /** Calls the backend as this person with a JSON body (or none) and returns the answer. */
    public JsonElement call(String method, String path, Object body) {
        return send(method, path, "application/json", body == null ? null : GSON.toJson(body));
    }

    private JsonElement send(String method, String path, String type, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.BACKEND.url() + path).openConnection();
            c.setRequestMethod(method);
            if (accessToken != null) {
                c.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            return GSON.fromJson(buffer.toString("UTF-8"), JsonElement.class);
        } catch (Exception e) {
            throw new IllegalStateException(method + " " + path, e);
        }
    }
}
