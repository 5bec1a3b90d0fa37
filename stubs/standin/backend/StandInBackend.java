// Stand-in for the app's own backend (the HTTP gateway behind util2/GatewayConfig, whose server can't be had here),
// plus the outside services it fronts for the app: the SMS gateway (codes are written to this program's log instead
// of being texted; lastSmsCode(phone) reads them back) and the cloud file storage (token + upload endpoint, files
// served back under /files/). The IM relay (ImRelay) is mounted under /im/.
// A small JDK HttpServer on 127.0.0.1 with an in-memory store; JSON in the snake_case of the app's beans, wrapped in
// the app's envelope {"code":"0","message":"","data":...} (code "0" = success, otherwise a message), except
// POST /oauth/token, which answers a bare token bean (HTTP 400 on a bad grant).
// Run it alone:  java standin.backend.StandInBackend [port]   (prints its URL and the first invite code)
// or in-process: StandInBackend.start().url(); the app is pointed at it with -Dvelrorix.gateway=<url>.
// Routes (A = needs "Authorization: Bearer <access_token>"):
//   POST /oauth/token (form grant_type=password|sms_code|refresh_token, username, password, refresh_token)
//   POST /sms/codes (form phone, usage=login|register) | GET /accounts/phone/{phone} | POST /sms/codes/{code}/verify
//   POST /accounts?invite_code= {phone, code, password}
//   A: GET|PUT|DELETE /users/me, POST /users/me/avatar (multipart "avatar"), PUT /users/me/background,
//      GET /users/me/invitation-code, POST /users/me/welcome-message, POST /users/me/rong-token,
//      POST /users/me/login-records (form device_id)
//   POST /invitation-codes/{code}/validate, GET /invitation-codes/{code}
//   A: GET /friends, GET /friends/changes?since=, POST|DELETE /friends/{id}, GET /friend-requests?status=&begin=&end=,
//      POST /friend-requests {to_user_id, message}, POST /friend-requests/{from}/decision {opinion},
//      GET /users/search?hey_code=, GET /users/{id}, POST /reports
//   A: GET /storage/token -> {token, upload_url}; POST /storage/upload?token= (multipart "file" or raw) -> {key, url}
//   A: POST /moments, GET /moments/mine, GET /users/{id}/moments, GET|DELETE /moments/{id}, POST /moments/{id}/views,
//      GET /moments/{id}/viewers, GET /moments/{id}/events, POST /moments/{id}/reactions|comments|mentions,
//      DELETE /comments/{id}, GET /feeds?type=followed|mentioned, GET /events, PUT /events/{id}/read,
//      GET /visitor-logs, PUT /visitor-logs/{id}/read, GET /profiles/me|{id}, POST /profiles/{id}/visits,
//      GET /notifications/counts
//   GET /areas, GET /app/update, GET /downloads/{name}, GET /files/{key}, POST / (ping)
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class StandInBackend {

    private static final Logger LOG = Logger.getLogger("standin.backend");
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final int INVITES_PER_USER = 5;

    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor;
    private final ImRelay imRelay;

    // ---- the store (guarded by "this") ----
    private long seq = 10000;
    private long tokenLifetimeSeconds = 7200;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> imTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();          // phone + "/" + usage -> code
    private final Map<String, String> lastSms = new HashMap<>();           // phone -> code
    private final Map<String, InviteCode> inviteCodes = new LinkedHashMap<>();
    private final String bootstrapInviteCode;
    private final List<FriendRequest> friendRequests = new ArrayList<>();
    private final Map<String, Long> friendships = new HashMap<>();        // "a|b" (sorted) -> since
    private final List<String[]> friendRemovals = new ArrayList<>();       // {userId, friendId, time}
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<String[]> loginRecords = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Long> uploadTokens = new HashMap<>();        // token -> expiry
    private final Map<String, Moment> moments = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final List<Event> events = new ArrayList<>();
    private final List<Feed> feeds = new ArrayList<>();
    private final List<Visit> visits = new ArrayList<>();
    private String appVersion = "1.0.0";
    private long appBuild = 1;
    private byte[] appFile = "stand-in update package".getBytes(StandardCharsets.UTF_8);
    private boolean appForced;

    static class User {
        String id, phone, password, nickname, avatar, gender, birthday, city, heyCode, bgImageUrl, imToken;
        String invitedWith, ownCode, status = "normal";
        boolean welcomed;
    }

    static class Session {
        String userId;
        long expiresAt;
    }

    static class InviteCode {
        String code, ownerId;
        int capacity, validated, used;
    }

    static class FriendRequest {
        String from, to, message, status = "CREATED";
        long time;
    }

    static class Moment {
        String id, publisher, type, thumbnail, sourceUrl, text;
        long createdAt;
        boolean deleted;
        int viewCounts;
        final Map<String, Set<String>> reactions = new LinkedHashMap<>();
        final Map<String, List<String>> mentionsBy = new LinkedHashMap<>();   // sponsor -> mentioned ids
        final List<String[]> viewers = new ArrayList<>();                     // {userId, time}
    }

    static class Comment {
        String id, momentId, parentId, content, replier, replyTo;
        long createdAt;
        boolean deleted;
    }

    static class Event {
        long id;
        String momentId, sponsor, sessionId, commentId;
        List<String> reactions = new ArrayList<>();
        List<String> mentioned = new ArrayList<>();
        Set<String> recipients = new LinkedHashSet<>();
        Set<String> readBy = new LinkedHashSet<>();
        long createdAt;
    }

    static class Feed {
        long id;
        String owner, type, momentId, sponsor;
        long createdAt;
        boolean read;
    }

    static class Visit {
        long id;
        String owner, visitor;
        long time;
        boolean read;
    }

    static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private StandInBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        imRelay = new ImRelay(token -> {
            synchronized (StandInBackend.this) {
                return imTokens.get(token);
            }
        });
        server.createContext("/im/", imRelay);
        server.createContext("/", this::handle);
        InviteCode first = newInviteCode(null, 1000);
        bootstrapInviteCode = first.code;
        // the team account the app's settings "contact" opens a chat with (the app's util2/UserInfo user id)
        User team = new User();
        team.id = "velrorix";
        team.phone = team.avatar = team.gender = "";
        team.nickname = "Lumo团队";
        team.heyCode = uniqueCode(9, Collections.emptySet());
        users.put(team.id, team);
        server.start();
        LOG.info("stand-in backend at " + url() + ", first invite code " + bootstrapInviteCode);
    }

    public static StandInBackend start() throws IOException {
        return start(0);
    }

    public static StandInBackend start(int port) throws IOException {
        return new StandInBackend(port);
    }

    public static void main(String[] args) throws IOException {
        StandInBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in backend: " + backend.url());
        System.out.println("Invite code for the first sign-up: " + backend.bootstrapInviteCode());
        System.out.println("Run the app with -Dvelrorix.gateway=" + backend.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The reports (POST /reports) received so far, each with its "reporter". */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    /** The invite code that exists from the start (the first sign-up needs one). */
    public String bootstrapInviteCode() {
        return bootstrapInviteCode;
    }

    /** The last SMS code "sent" to a phone, as written to the log; null if none. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** Publishes a new app version whose package GET /downloads/ serves. */
    public synchronized void publishAppUpdate(String version, long build, byte[] file) {
        appVersion = version;
        appBuild = build;
        appFile = file;
        appForced = false;
    }

    /** Publishes a new app version that builds below it must install (the forced update). */
    public synchronized void publishForcedAppUpdate(String version, long build, byte[] file) {
        publishAppUpdate(version, build, file);
        appForced = true;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if (method.equals("GET") && (path.startsWith("/files/") || path.startsWith("/downloads/"))) {
                byte[] data;
                synchronized (this) {
                    // Any name after /downloads/ gets the package last published with
                    // publishAppUpdate, or the built-in placeholder bytes before that. The name
                    // itself is not looked at, including the velrorix-<version>.apk that appUpdate
                    // links to.
                    data = path.startsWith("/files/") ? files.get(fileKey(path.substring(7))) : appFile;
                }
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/octet-stream", data);
                }
                return;
            }
            Object data;
            synchronized (this) {
                data = route(ex, method, path, body);
            }
            if (data instanceof JsonObject && ((JsonObject) data).has("__bare")) {
                JsonObject bare = (JsonObject) data;
                bare.remove("__bare");
                json(ex, 200, bare);
            } else {
                JsonObject env = new JsonObject();
                env.addProperty("code", "0");
                env.addProperty("message", "");
                env.add("data", data == null ? JsonNull.INSTANCE : (JsonElement) data);
                json(ex, 200, env);
            }
        } catch (ApiError e) {
            JsonObject env = new JsonObject();
            env.addProperty("code", e.code);
            env.addProperty("message", e.getMessage());
            json(ex, e.status, env);
        } catch (RuntimeException e) {
            LOG.warning("bad request: " + e);
            JsonObject env = new JsonObject();
            env.addProperty("code", "bad_request");
            env.addProperty("message", "请求格式错误");
            json(ex, 400, env);
        }
    }

    private Object route(HttpExchange ex, String method, String path, byte[] body) {
        String[] s = path.replaceAll("^/+|/+$", "").split("/");
        for (int i = 0; i < s.length; i++) {
            s[i] = decode(s[i]);
        }
        Map<String, List<String>> q = parseQuery(ex.getRequestURI().getRawQuery());
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        String r = method + " " + String.join("/", shape(s));
        switch (r) {
            case "POST ":
                return new JsonObject();
            case "POST oauth/token":
                return token(parseQuery(new String(body, StandardCharsets.UTF_8)));
            case "POST sms/codes": {
                Map<String, List<String>> f = parseQuery(new String(body, StandardCharsets.UTF_8));
                return sendSms(first(f, "phone"), first(f, "usage"));
            }
            case "GET accounts/phone/*":
                if (userByPhone(s[2]) == null) {
                    throw biz("not_registered", "该手机号未注册");
                }
                return null;
            case "POST sms/codes/*/verify": {
                JsonObject b = jsonBody(body);
                checkSms(str(b, "phone"), str(b, "usage"), s[2], false);
                return null;
            }
            case "POST accounts":
                return register(first(q, "invite_code"), jsonBody(body));
            case "POST invitation-codes/*/validate":
                return validateInvite(s[1], jsonBody(body));
            case "GET invitation-codes/*":
                return inviteJson(invite(s[1]));
            case "POST storage/upload":
                return storageUpload(ex, body);
            case "GET areas":
                return areas();
            case "GET app/update":
                return appUpdate();
            default:
                break;
        }
        User me = auth(ex);
        switch (r) {
            case "GET users/me":
                return account(me);
            case "PUT users/me":
                return completeInfo(me, jsonBody(body));
            case "DELETE users/me":
                me.status = "zombie";
                accessTokens.values().removeIf(x -> x.userId.equals(me.id));
                refreshTokens.values().removeIf(x -> x.equals(me.id));
                imTokens.values().removeIf(x -> x.equals(me.id));
                for (String f : friendsOf(me.id)) {
                    imRelay.notice(f, "REFRESH_FRIEND_LIST");
                }
                return null;
            case "POST users/me/avatar":
                me.avatar = storeFile(part(ctype, body, "avatar"));
                return new JsonPrimitive(me.avatar);
            case "PUT users/me/background":
                me.bgImageUrl = str(jsonBody(body), "bg_image_url");
                return null;
            case "GET users/me/invitation-code":
                return inviteJson(inviteCodes.get(me.ownCode));
            case "POST users/me/welcome-message":
                if (!me.welcomed) {
                    me.welcomed = true;
                    imRelay.notice(me.id, "欢迎加入，快去添加好友吧");
                }
                return null;
            case "POST users/me/rong-token":
                if (me.imToken != null) {
                    imTokens.remove(me.imToken);
                }
                me.imToken = "im-" + randomToken();
                imTokens.put(me.imToken, me.id);
                return new JsonPrimitive(me.imToken);
            case "POST users/me/login-records":
                loginRecords.add(new String[]{me.id, first(parseQuery(new String(body, StandardCharsets.UTF_8)), "device_id"), now()});
                return null;
            case "GET friends": {
                JsonArray a = new JsonArray();
                for (String f : friendsOf(me.id)) {
                    a.add(accountInfo(me, users.get(f)));
                }
                return a;
            }
            case "GET friends/changes":
                return friendChanges(me, parseTime(first(q, "since"), 0));
            case "POST friends/*":
                return addDirectly(me, s[1]);
            case "DELETE friends/*":
                return removeFriend(me, s[1]);
            case "GET friend-requests":
                return friendRequests(me, q);
            case "POST friend-requests":
                return requestFriend(me, jsonBody(body));
            case "POST friend-requests/*/decision":
                return decide(me, s[1], str(jsonBody(body), "opinion"));
            case "GET users/search": {
                String code = first(q, "hey_code");
                for (User u : users.values()) {
                    if (u.heyCode.equalsIgnoreCase(code == null ? "" : code) && !"zombie".equals(u.status)) {
                        return accountInfo(me, u);
                    }
                }
                throw biz("not_found", "用户不存在");
            }
            case "GET users/*":
                return accountInfo(me, user(s[1]));
            case "POST reports": {
                JsonObject b = jsonBody(body);
                b.addProperty("reporter", me.id);
                reports.add(b);
                LOG.info("report " + b);
                return null;
            }
            case "GET storage/token": {
                String t = "up-" + randomToken();
                uploadTokens.put(t, System.currentTimeMillis() + 3600_000L);
                JsonObject o = new JsonObject();
                o.addProperty("token", t);
                o.addProperty("upload_url", url() + "/storage/upload");
                return o;
            }
            case "POST moments":
                return publish(me, jsonBody(body));
            case "GET moments/mine":
                return momentList(me, me.id, first(q, "next_moment_id"), limit(q));
            case "GET users/*/moments":
                return momentList(me, user(s[1]).id, first(q, "next_moment_id"), limit(q));
            case "GET moments/*":
                return momentJson(me, moment(s[1]));
            case "DELETE moments/*": {
                Moment m = moment(s[1]);
                if (!m.publisher.equals(me.id)) {
                    throw biz("forbidden", "只能删除自己的动态");
                }
                m.deleted = true;
                return null;
            }
            case "POST moments/*/views": {
                Moment m = moment(s[1]);
                if (!m.publisher.equals(me.id)) {
                    m.viewCounts++;
                    m.viewers.add(new String[]{me.id, String.valueOf(System.currentTimeMillis())});
                }
                return null;
            }
            case "GET moments/*/viewers":
                return viewers(moment(s[1]));
            case "GET moments/*/events":
                return momentEvents(me, moment(s[1]), first(q, "next_event_id"), limit(q));
            case "POST moments/*/reactions":
                return like(me, moment(s[1]), jsonBody(body));
            case "POST moments/*/comments":
                return comment(me, moment(s[1]), jsonBody(body));
            case "POST moments/*/mentions":
                return mention(me, moment(s[1]), jsonBody(body));
            case "DELETE comments/*":
                return deleteComment(me, s[1]);
            case "GET feeds":
                return feedList(me, first(q, "type"), first(q, "next_feed_id"), limit(q));
            case "GET events":
                return myEvents(me, first(q, "next_event_id"), limit(q));
            case "PUT events/*/read":
                return readEvents(me, Long.parseLong(s[1]));
            case "GET visitor-logs":
                return visitorLogs(me, first(q, "next_id"), limit(q));
            case "PUT visitor-logs/*/read": {
                long upTo = Long.parseLong(s[1]);
                for (Visit v : visits) {
                    if (v.owner.equals(me.id) && v.id <= upTo) {
                        v.read = true;
                    }
                }
                return null;
            }
            case "GET profiles/me":
            case "GET profiles/*":
                return profile(me, "me".equals(s[1]) ? me : user(s[1]));
            case "POST profiles/*/visits": {
                User owner = user(s[1]);
                if (!owner.id.equals(me.id)) {
                    Visit v = new Visit();
                    v.id = ++seq;
                    v.owner = owner.id;
                    v.visitor = me.id;
                    v.time = System.currentTimeMillis();
                    visits.add(v);
                    imRelay.notice(owner.id, "NEW_VISITOR_LOGS");
                }
                return null;
            }
            case "GET notifications/counts":
                return counts(me);
            default:
                break;
        }
        throw new ApiError(404, "not_found", "没有这个接口");
    }

    /** Path segments with ids replaced by "*", so routes can be matched by shape. */
    private static String[] shape(String[] s) {
        String[] out = s.clone();
        if (s.length >= 2) {
            boolean fixedSecond = Arrays.asList("me", "codes", "token", "changes", "search", "phone", "mine", "upload", "update", "counts")
                    .contains(s[1]);
            if (!fixedSecond) {
                out[1] = "*";
            }
        }
        if (s.length >= 3 && (s[0].equals("accounts") || s[0].equals("sms"))) {
            out[2] = "*";
        }
        return out;
    }

    // ---------------------------------------------------------------- accounts

    private User auth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        Session session = h != null && h.startsWith("Bearer ") ? accessTokens.get(h.substring(7)) : null;
        if (session == null || session.expiresAt < System.currentTimeMillis()) {
            throw new ApiError(401, "unauthorized", "登录已过期，请重新登录");
        }
        return users.get(session.userId);
    }

    private JsonObject token(Map<String, List<String>> form) {
        String grant = first(form, "grant_type");
        User u;
        if ("refresh_token".equals(grant)) {
            String id = refreshTokens.remove(first(form, "refresh_token"));
            u = id == null ? null : users.get(id);
        } else {
            u = userByPhone(first(form, "username"));
            String secret = first(form, "password");
            if (u != null) {
                if ("sms_code".equals(grant) || "true".equals(first(form, "enable_sms_code"))) {
                    String key = u.phone + "/login";
                    if (secret == null || !secret.equals(smsCodes.get(key))) {
                        u = null;
                    } else {
                        smsCodes.remove(key);
                    }
                } else if (secret == null || !secret.equals(u.password)) {
                    u = null;
                }
            }
        }
        if (u == null || "zombie".equals(u.status)) {
            throw new ApiError(400, "invalid_grant", "账号或密码错误");
        }
        Session session = new Session();
        session.userId = u.id;
        session.expiresAt = System.currentTimeMillis() + tokenLifetimeSeconds * 1000;
        String access = randomToken();
        String refresh = randomToken();
        accessTokens.put(access, session);
        refreshTokens.put(refresh, u.id);
        JsonObject o = new JsonObject();
        o.addProperty("__bare", true);
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", tokenLifetimeSeconds);
        return o;
    }

    private Object sendSms(String phone, String usage) {
        if (phone == null || !phone.matches("\\d{6,15}")) {
            throw biz("bad_phone", "手机号格式不正确");
        }
        if (!"login".equals(usage) && !"register".equals(usage)) {
            throw biz("bad_usage", "用途不正确");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        smsCodes.put(phone + "/" + usage, code);
        lastSms.put(phone, code);
        // An SMS gateway would text this code to the phone. Here it only goes to standard output
        // and into lastSms, where lastSmsCode reads it, so the console or a test stands in for the
        // phone.
        System.out.println("[sms] to " + phone + " (" + usage + "): verification code " + code);
        return null;
    }

    private void checkSms(String phone, String usage, String code, boolean consume) {
        String key = phone + "/" + usage;
        if (code == null || !code.equals(smsCodes.get(key))) {
            throw biz("bad_code", "验证码错误");
        }
        if (consume) {
            smsCodes.remove(key);
        }
    }

    private JsonObject register(String inviteCode, JsonObject b) {
        String phone = str(b, "phone");
        String password = str(b, "password");
        InviteCode invite = inviteCodes.get(inviteCode == null ? "" : inviteCode.toUpperCase(Locale.ROOT));
        if (invite == null || invite.used >= invite.capacity) {
            throw biz("bad_invite_code", "邀请码无效");
        }
        if (userByPhone(phone) != null) {
            throw biz("phone_registered", "该手机号已注册");
        }
        if (password == null || password.length() < 6) {
            throw biz("bad_password", "密码至少6位");
        }
        checkSms(phone, "register", str(b, "code"), true);
        User u = new User();
        u.id = String.valueOf(++seq);
        u.phone = phone;
        u.password = password;
        u.nickname = "";
        u.avatar = "";
        u.gender = "";
        u.heyCode = uniqueCode(9, users.values().stream().map(x -> x.heyCode).collect(Collectors.toSet()));
        u.invitedWith = invite.code;
        u.ownCode = newInviteCode(u.id, INVITES_PER_USER).code;
        invite.used++;
        users.put(u.id, u);
        return account(u);
    }

    private JsonObject completeInfo(User me, JsonObject b) {
        for (String k : new String[]{"nickname", "gender", "birthday", "avatar", "city"}) {
            String v = str(b, k);
            if (v == null) {
                continue;
            }
            switch (k) {
                case "nickname": me.nickname = v; break;
                case "gender": me.gender = v.toLowerCase(Locale.ROOT); break;
                case "birthday": me.birthday = v; break;
                case "avatar": me.avatar = v; break;
                default: me.city = v; break;
            }
        }
        return account(me);
    }

    private InviteCode newInviteCode(String ownerId, int capacity) {
        InviteCode c = new InviteCode();
        c.code = uniqueCode(6, inviteCodes.keySet());
        c.ownerId = ownerId;
        c.capacity = capacity;
        inviteCodes.put(c.code, c);
        return c;
    }

    private InviteCode invite(String code) {
        InviteCode c = inviteCodes.get(code == null ? "" : code.toUpperCase(Locale.ROOT));
        if (c == null) {
            throw biz("bad_invite_code", "邀请码无效");
        }
        return c;
    }

    private Object validateInvite(String code, JsonObject b) {
        InviteCode c = invite(code);
        int amount = b.has("validated_amount") ? b.get("validated_amount").getAsInt() : 1;
        if (c.used + amount > c.capacity) {
            throw biz("invite_code_used_up", "邀请码已用完");
        }
        c.validated += amount;
        return null;
    }

    private JsonObject inviteJson(InviteCode c) {
        JsonObject o = new JsonObject();
        o.addProperty("invitation_code", c.code);
        o.addProperty("capacity_amount", c.capacity);
        o.addProperty("validated_amount", c.validated);
        o.addProperty("used_amount", c.used);
        o.addProperty("type", c.ownerId == null ? "system" : "user");
        o.addProperty("channel", "app");
        o.add("owner", c.ownerId == null ? JsonNull.INSTANCE : publicAccount(users.get(c.ownerId)));
        return o;
    }

    /** AccountBean: the signed-in user's own view. */
    private JsonObject account(User u) {
        JsonObject o = publicAccount(u);
        o.addProperty("phone", u.phone);
        o.addProperty("rong_cloud_token", u.imToken);
        return o;
    }

    /** AccountBean of another user (invite code owner, profile visitor): without phone and IM token. */
    private JsonObject publicAccount(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("gender", u.gender);
        o.addProperty("birthday", u.birthday);
        o.addProperty("city", u.city);
        o.addProperty("age", age(u));
        o.addProperty("hey_code", u.heyCode);
        o.addProperty("theme_file_name", "default");
        o.addProperty("bg_image_url", u.bgImageUrl);
        return o;
    }

    /** AccountInfoBean: another user as seen by "me", with the friendship state. */
    private JsonObject accountInfo(User me, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("birthday", u.birthday);
        o.addProperty("avatar", u.avatar);
        o.addProperty("nickname", u.nickname);
        o.addProperty("hey_code", u.heyCode);
        o.addProperty("refer_code", u.invitedWith);
        o.addProperty("age", age(u));
        o.addProperty("city", u.city);
        o.addProperty("status", u.status);
        o.addProperty("theme_file_name", "default");
        o.addProperty("gender", u.gender);
        o.addProperty("bg_image_url", u.bgImageUrl);
        FriendRequest sent = lastRequest(me.id, u.id);
        if (sent != null && "CREATED".equals(sent.status)) {
            o.addProperty("friend_request_status", "created");
            o.addProperty("friend_request_time", format(sent.time));
        }
        Long since = friendships.get(pair(me.id, u.id));
        String status = since != null ? ("zombie".equals(u.status) ? "zoombie" : "created")
                : sent != null && "REJECTED".equals(sent.status) ? "rejected" : "none";
        o.addProperty("friendship_status", status);
        if (since != null) {
            o.addProperty("friendship_time", format(since));
        }
        return o;
    }

    private String age(User u) {
        if (u.birthday == null || u.birthday.length() < 4) {
            return null;
        }
        try {
            Calendar born = Calendar.getInstance();
            born.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(u.birthday));
            Calendar today = Calendar.getInstance();
            int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (today.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return String.valueOf(Math.max(age, 0));
        } catch (ParseException e) {
            return null;
        }
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone) && !"zombie".equals(u.status)) {
                return u;
            }
        }
        return null;
    }

    private User user(String id) {
        User u = users.get(id);
        if (u == null) {
            throw biz("not_found", "用户不存在");
        }
        return u;
    }

    // ---------------------------------------------------------------- friends

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private List<String> friendsOf(String id) {
        List<String> out = new ArrayList<>();
        for (String p : friendships.keySet()) {
            String[] ab = p.split("\\|");
            if (ab[0].equals(id)) {
                out.add(ab[1]);
            } else if (ab[1].equals(id)) {
                out.add(ab[0]);
            }
        }
        return out;
    }

    private boolean areFriends(String a, String b) {
        return friendships.containsKey(pair(a, b));
    }

    private void befriend(String a, String b) {
        friendships.putIfAbsent(pair(a, b), System.currentTimeMillis());
    }

    private FriendRequest lastRequest(String from, String to) {
        FriendRequest last = null;
        for (FriendRequest r : friendRequests) {
            if (r.from.equals(from) && r.to.equals(to)) {
                last = r;
            }
        }
        return last;
    }

    private JsonObject friendChanges(User me, long since) {
        JsonArray added = new JsonArray();
        JsonArray zombies = new JsonArray();
        JsonArray deleted = new JsonArray();
        for (String f : friendsOf(me.id)) {
            User u = users.get(f);
            if ("zombie".equals(u.status)) {
                zombies.add(f);
            } else if (friendships.get(pair(me.id, f)) >= since) {
                added.add(accountInfo(me, u));
            }
        }
        for (String[] r : friendRemovals) {
            if (r[0].equals(me.id) && Long.parseLong(r[2]) >= since && !areFriends(me.id, r[1])) {
                deleted.add(r[1]);
            }
        }
        JsonObject o = new JsonObject();
        o.add("new_friend_dtos", added);
        o.add("zombie_friend_ids", zombies);
        o.add("deleted_friend_ids", deleted);
        return o;
    }

    private Object addDirectly(User me, String userId) {
        User other = user(userId);
        InviteCode used = inviteCodes.get(me.invitedWith);
        boolean inviter = used != null && other.id.equals(used.ownerId);
        if (!inviter && lastRequest(other.id, me.id) == null) {
            throw biz("forbidden", "请先发送好友申请");
        }
        befriend(me.id, other.id);
        imRelay.notice(other.id, "REFRESH_FRIEND_LIST");
        return null;
    }

    private Object removeFriend(User me, String userId) {
        if (friendships.remove(pair(me.id, userId)) == null) {
            throw biz("not_friends", "你们还不是好友");
        }
        String t = String.valueOf(System.currentTimeMillis());
        friendRemovals.add(new String[]{me.id, userId, t});
        friendRemovals.add(new String[]{userId, me.id, t});
        imRelay.notice(userId, "REFRESH_FRIEND_LIST");
        return null;
    }

    private JsonArray friendRequests(User me, Map<String, List<String>> q) {
        List<String> statuses = q.getOrDefault("status", Collections.emptyList());
        long begin = parseTime(first(q, "begin"), Long.MIN_VALUE);
        long end = parseTime(first(q, "end"), Long.MAX_VALUE);
        JsonArray a = new JsonArray();
        for (int i = friendRequests.size() - 1; i >= 0; i--) {
            FriendRequest r = friendRequests.get(i);
            if (!r.to.equals(me.id) || (!statuses.isEmpty() && !statuses.contains(r.status))
                    || r.time / 1000 < begin / 1000 || r.time / 1000 > end / 1000) {
                continue;
            }
            User from = users.get(r.from);
            JsonObject o = new JsonObject();
            o.addProperty("from_user_id", from.id);
            o.addProperty("from_user_nickname", from.nickname);
            o.addProperty("from_user_avatar", from.avatar);
            o.addProperty("from_user_gender", from.gender);
            o.addProperty("from_user_age", age(from));
            o.addProperty("status", r.status);
            o.addProperty("message", r.message);
            o.addProperty("created_at", format(r.time));
            a.add(o);
        }
        return a;
    }

    private Object requestFriend(User me, JsonObject b) {
        User to = user(str(b, "to_user_id"));
        if (to.id.equals(me.id)) {
            throw biz("myself", "不能添加自己");
        }
        if (areFriends(me.id, to.id)) {
            throw biz("already_friends", "你们已经是好友了");
        }
        FriendRequest r = lastRequest(me.id, to.id);
        if (r == null || !"CREATED".equals(r.status)) {
            r = new FriendRequest();
            r.from = me.id;
            r.to = to.id;
            friendRequests.add(r);
        }
        r.message = str(b, "message");
        r.time = System.currentTimeMillis();
        imRelay.notice(to.id, "SEND_FRIEND_REQUEST");
        return null;
    }

    private Object decide(User me, String fromId, String opinion) {
        FriendRequest r = lastRequest(fromId, me.id);
        if (r == null || !"CREATED".equals(r.status)) {
            throw biz("no_request", "没有待处理的好友申请");
        }
        if ("approve".equals(opinion)) {
            r.status = "APPROVED";
            befriend(me.id, fromId);
            imRelay.notice(fromId, "APPROVE_FRIEND_REQUEST");
        } else if ("reject".equals(opinion)) {
            r.status = "REJECTED";
        } else {
            throw biz("bad_opinion", "未知的处理方式");
        }
        return null;
    }

    // ---------------------------------------------------------------- moments

    private Moment moment(String id) {
        Moment m = moments.get(id);
        if (m == null || m.deleted) {
            throw biz("moment_deleted", "");
        }
        return m;
    }

    private Object publish(User me, JsonObject b) {
        JsonObject content = b.has("content") && b.get("content").isJsonObject() ? b.getAsJsonObject("content") : new JsonObject();
        Moment m = new Moment();
        m.id = String.valueOf(++seq);
        m.publisher = me.id;
        m.type = str(b, "type") == null ? "image" : str(b, "type");
        m.thumbnail = str(b, "thumbnail_image");
        m.sourceUrl = str(content, "source_url");
        m.text = str(content, "text");
        m.createdAt = System.currentTimeMillis();
        if (m.sourceUrl == null) {
            throw biz("no_media", "缺少图片或视频");
        }
        moments.put(m.id, m);
        addFeed(me.id, "followed", m, me.id);
        for (String f : friendsOf(me.id)) {
            addFeed(f, "followed", m, me.id);
            imRelay.notice(f, "NEW_FOLLOWED_FEEDS");
        }
        return momentJson(me, m);
    }

    private void addFeed(String owner, String type, Moment m, String sponsor) {
        Feed f = new Feed();
        f.id = ++seq;
        f.owner = owner;
        f.type = type;
        f.momentId = m.id;
        f.sponsor = sponsor;
        f.createdAt = System.currentTimeMillis();
        f.read = owner.equals(sponsor);
        feeds.add(f);
    }

    private JsonObject momentJson(User viewer, Moment m) {
        JsonObject o = new JsonObject();
        o.addProperty("moment_id", m.id);
        o.addProperty("type", m.type);
        o.addProperty("thumbnail_image", m.thumbnail);
        JsonObject content = new JsonObject();
        content.addProperty("source_url", m.sourceUrl);
        content.addProperty("text", m.text);
        o.add("content", content);
        o.addProperty("view_counts", m.viewCounts);
        o.add("publisher", userBrief(m.publisher));
        o.addProperty("created_at", format(m.createdAt));
        o.addProperty("display_time", display(m.createdAt));
        int eventCount = 0;
        for (Event e : events) {
            if (e.momentId.equals(m.id)) {
                eventCount++;
            }
        }
        o.addProperty("total_event_counts", eventCount);
        int mentioned = 0;
        for (List<String> l : m.mentionsBy.values()) {
            mentioned += l.size();
        }
        o.addProperty("total_mentioned_counts", mentioned);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Set<String> names : m.reactions.values()) {
            for (String n : names) {
                counts.merge(n, 1, Integer::sum);
            }
        }
        JsonArray rc = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("name", e.getKey());
            c.addProperty("counts", e.getValue());
            rc.add(c);
        }
        o.add("reactions_counts", rc);
        o.add("viewer_reactions", strings(m.reactions.getOrDefault(viewer.id, Collections.emptySet())));
        o.add("viewer_mentioned_user_ids", strings(m.mentionsBy.getOrDefault(viewer.id, Collections.emptyList())));
        return o;
    }

    private JsonObject userBrief(String id) {
        User u = users.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", id);
        o.addProperty("nickname", u == null ? "" : u.nickname);
        o.addProperty("avatar", u == null ? "" : u.avatar);
        return o;
    }

    private JsonArray momentList(User me, String owner, String next, int limit) {
        JsonArray a = new JsonArray();
        if (!owner.equals(me.id) && !areFriends(me.id, owner)) {
            return a;
        }
        for (Moment m : page(new ArrayList<>(moments.values()), x -> x.id, next, limit,
                x -> x.publisher.equals(owner) && !x.deleted)) {
            a.add(momentJson(me, m));
        }
        return a;
    }

    private JsonArray viewers(Moment m) {
        JsonArray a = new JsonArray();
        for (int i = m.viewers.size() - 1; i >= 0; i--) {
            String[] v = m.viewers.get(i);
            long t = Long.parseLong(v[1]);
            JsonObject o = new JsonObject();
            o.add("viewer", userBrief(v[0]));
            o.addProperty("created_at", format(t));
            o.addProperty("moment_id", m.id);
            o.addProperty("display_time", display(t));
            a.add(o);
        }
        return a;
    }

    private Event newEvent(User sponsor, Moment m, String sessionId) {
        Event e = new Event();
        e.id = ++seq;
        e.momentId = m.id;
        e.sponsor = sponsor.id;
        e.sessionId = sessionId;
        e.createdAt = System.currentTimeMillis();
        if (!m.publisher.equals(sponsor.id)) {
            e.recipients.add(m.publisher);
        }
        events.add(e);
        return e;
    }

    private void notifyEvent(Event e) {
        for (String r : e.recipients) {
            imRelay.notice(r, "NEW_EVENTS");
        }
    }

    private JsonObject like(User me, Moment m, JsonObject b) {
        List<String> names = new ArrayList<>();
        if (b.has("names") && b.get("names").isJsonArray()) {
            for (JsonElement n : b.getAsJsonArray("names")) {
                names.add(n.getAsString());
            }
        }
        if (names.isEmpty()) {
            names.add("laugh");
        }
        Set<String> mine = m.reactions.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
        Event found = null;
        for (Event e : events) {
            if (e.momentId.equals(m.id) && e.sponsor.equals(me.id) && !e.reactions.isEmpty()) {
                found = e;
            }
        }
        boolean added = mine.addAll(names);
        if (found == null) {
            found = newEvent(me, m, str(b, "session_id"));
            found.reactions.addAll(mine);
            notifyEvent(found);
        } else if (added) {
            found.reactions.clear();
            found.reactions.addAll(mine);
        }
        return feedEventJson(me, found, false);
    }

    private Object comment(User me, Moment m, JsonObject b) {
        String content = str(b, "content");
        if (content == null || content.trim().isEmpty()) {
            throw biz("empty_comment", "评论不能为空");
        }
        Comment c = new Comment();
        c.id = String.valueOf(++seq);
        c.momentId = m.id;
        c.content = content;
        c.replier = me.id;
        c.createdAt = System.currentTimeMillis();
        String parentId = str(b, "parent_id");
        if (parentId != null && !parentId.isEmpty()) {
            Comment parent = comments.get(parentId);
            if (parent == null || parent.deleted || !parent.momentId.equals(m.id)) {
                throw biz("comment_deleted", "评论已删除");
            }
            c.parentId = parent.parentId != null ? parent.parentId : parent.id;
            String to = str(b, "reply_to_uid");
            c.replyTo = to != null && users.containsKey(to) ? to : parent.replier;
        }
        comments.put(c.id, c);
        Event e = newEvent(me, m, null);
        e.commentId = c.id;
        if (c.replyTo != null && !c.replyTo.equals(me.id)) {
            e.recipients.add(c.replyTo);
        }
        notifyEvent(e);
        return null;
    }

    private Object mention(User me, Moment m, JsonObject b) {
        List<String> ids = new ArrayList<>();
        if (b.has("mentioned_user_ids") && b.get("mentioned_user_ids").isJsonArray()) {
            for (JsonElement n : b.getAsJsonArray("mentioned_user_ids")) {
                String id = n.getAsString();
                if (users.containsKey(id) && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        if (ids.isEmpty()) {
            throw biz("no_users", "请选择要提及的好友");
        }
        List<String> all = m.mentionsBy.computeIfAbsent(me.id, k -> new ArrayList<>());
        for (String id : ids) {
            if (!all.contains(id)) {
                all.add(id);
            }
            addFeed(id, "mentioned", m, me.id);
            imRelay.notice(id, "NEW_MENTIONED_FEEDS");
        }
        Event e = newEvent(me, m, null);
        e.mentioned.addAll(ids);
        notifyEvent(e);
        return null;
    }

    private Object deleteComment(User me, String id) {
        Comment c = comments.get(id);
        if (c == null || c.deleted) {
            throw biz("comment_deleted", "评论已删除");
        }
        Moment m = moments.get(c.momentId);
        if (!c.replier.equals(me.id) && !m.publisher.equals(me.id)) {
            throw biz("forbidden", "只能删除自己的评论");
        }
        c.deleted = true;
        for (Comment reply : comments.values()) {
            if (c.id.equals(reply.parentId)) {
                reply.deleted = true;
            }
        }
        return null;
    }

    private JsonArray momentEvents(User me, Moment m, String next, int limit) {
        JsonArray a = new JsonArray();
        for (Event e : page(events, x -> String.valueOf(x.id), next, limit, x -> {
            Comment xc = x.commentId == null ? null : comments.get(x.commentId);
            return x.momentId.equals(m.id) && (xc == null || (!xc.deleted && xc.parentId == null));
        })) {
            Comment c = e.commentId == null ? null : comments.get(e.commentId);
            JsonObject o = new JsonObject();
            o.addProperty("event_id", String.valueOf(e.id));
            o.addProperty("display_time", display(e.createdAt));
            o.addProperty("created_at", format(e.createdAt));
            o.add("sponsor", userBrief(e.sponsor));
            o.add("reactions", strings(e.reactions));
            o.add("mentioned_users", briefs(e.mentioned));
            if (c != null) {
                JsonObject cb = new JsonObject();
                cb.addProperty("comment_id", c.id);
                cb.addProperty("content", c.content);
                cb.add("replier", userBrief(c.replier));
                JsonArray replies = new JsonArray();
                for (Comment r : comments.values()) {
                    if (c.id.equals(r.parentId) && !r.deleted) {
                        JsonObject rb = new JsonObject();
                        rb.addProperty("comment_id", r.id);
                        rb.addProperty("moment_id", r.momentId);
                        rb.addProperty("parent_id", r.parentId);
                        rb.addProperty("content", r.content);
                        rb.add("replier", userBrief(r.replier));
                        rb.add("reply_to", r.replyTo == null ? JsonNull.INSTANCE : userBrief(r.replyTo));
                        rb.addProperty("created_at", format(r.createdAt));
                        replies.add(rb);
                    }
                }
                cb.add("replies", replies);
                o.add("comment", cb);
            }
            a.add(o);
        }
        return a;
    }

    /** FeedEventBean / SimpleFeedItem. */
    private JsonObject feedEventJson(User me, Event e, boolean withDeleted) {
        Moment m = moments.get(e.momentId);
        JsonObject o = new JsonObject();
        o.addProperty("event_id", String.valueOf(e.id));
        o.addProperty("session_id", e.sessionId);
        o.addProperty("is_read", e.readBy.contains(me.id));
        o.addProperty("display_time", display(e.createdAt));
        o.addProperty("created_at", format(e.createdAt));
        JsonObject sm = new JsonObject();
        sm.addProperty("moment_id", m.id);
        sm.addProperty("thumbnail_image", m.thumbnail);
        sm.addProperty("type", m.type);
        o.add("moment", sm);
        o.add("sponsor", userBrief(e.sponsor));
        Comment c = e.commentId == null ? null : comments.get(e.commentId);
        if (c != null) {
            JsonObject sc = new JsonObject();
            sc.addProperty("content", c.content);
            sc.addProperty("parent_id", c.parentId == null ? "0" : c.parentId);
            o.add("comment", sc);
        }
        o.add("reactions", strings(e.reactions));
        o.add("mentioned_users", briefs(e.mentioned));
        if (withDeleted) {
            o.addProperty("is_deleted", m.deleted || (c != null && c.deleted));
        }
        return o;
    }

    private JsonArray myEvents(User me, String next, int limit) {
        JsonArray a = new JsonArray();
        for (Event e : page(events, x -> String.valueOf(x.id), next, limit, x -> x.recipients.contains(me.id))) {
            a.add(feedEventJson(me, e, true));
        }
        return a;
    }

    private Object readEvents(User me, long upTo) {
        for (Event e : events) {
            if (e.recipients.contains(me.id) && e.id <= upTo) {
                e.readBy.add(me.id);
            }
        }
        return null;
    }

    private JsonArray feedList(User me, String type, String next, int limit) {
        JsonArray a = new JsonArray();
        for (Feed f : page(feeds, x -> String.valueOf(x.id), next, limit,
                x -> x.owner.equals(me.id) && x.type.equals(type) && !moments.get(x.momentId).deleted)) {
            Moment m = moments.get(f.momentId);
            JsonObject o = new JsonObject();
            o.addProperty("feed_id", String.valueOf(f.id));
            o.addProperty("type", f.type);
            o.addProperty("is_own", m.publisher.equals(me.id));
            o.addProperty("is_read", f.read);
            o.addProperty("display_time", display(f.createdAt));
            o.addProperty("created_at", format(f.createdAt));
            o.add("sponsor", userBrief(f.sponsor));
            o.add("moment", momentJson(me, m));
            a.add(o);
        }
        if (next == null || "-1".equals(next)) {
            for (Feed f : feeds) {
                if (f.owner.equals(me.id) && f.type.equals(type)) {
                    f.read = true;
                }
            }
        }
        return a;
    }

    /**
     * One page of a list kept oldest first: newest first, starting after the item whose id is the cursor next
     * (null or "-1": from the newest), only the items keep accepts, at most limit of them.
     */
    private static <T> List<T> page(List<T> oldestFirst, Function<T, String> id, String next,
            int limit, Predicate<T> keep) {
        List<T> page = new ArrayList<>();
        boolean started = next == null || "-1".equals(next);
        for (int i = oldestFirst.size() - 1; i >= 0 && page.size() < limit; i--) {
            T item = oldestFirst.get(i);
            if (!started) {
                started = id.apply(item).equals(next);
            } else if (keep.test(item)) {
                page.add(item);
            }
        }
        return page;
    }

    private JsonArray visitorLogs(User me, String next, int limit) {
        JsonArray a = new JsonArray();
        for (Visit v : page(visits, x -> String.valueOf(x.id), next, limit, x -> x.owner.equals(me.id))) {
            JsonObject o = new JsonObject();
            o.addProperty("visitor_log_id", String.valueOf(v.id));
            o.addProperty("visit_time", format(v.time));
            o.add("user_info", publicAccount(users.get(v.visitor)));
            a.add(o);
        }
        return a;
    }

    private JsonObject profile(User me, User u) {
        JsonObject o = new JsonObject();
        o.add("user_info", accountInfo(me, u));
        Map<String, Integer> counts = new LinkedHashMap<>();
        int mentioned = 0;
        for (Moment m : moments.values()) {
            if (!m.publisher.equals(u.id) || m.deleted) {
                continue;
            }
            for (Set<String> names : m.reactions.values()) {
                for (String n : names) {
                    counts.merge(n, 1, Integer::sum);
                }
            }
            for (List<String> l : m.mentionsBy.values()) {
                mentioned += l.size();
            }
        }
        JsonArray rc = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("name", e.getKey());
            c.addProperty("counts", e.getValue());
            rc.add(c);
        }
        o.add("reactions_counts", rc);
        o.addProperty("total_mentioned_counts", mentioned);
        return o;
    }

    private JsonObject counts(User me) {
        int visitorLogs = 0, momentEvents = 0, mentioned = 0, followed = 0;
        for (Visit v : visits) {
            if (v.owner.equals(me.id) && !v.read) {
                visitorLogs++;
            }
        }
        for (Event e : events) {
            if (e.recipients.contains(me.id) && !e.readBy.contains(me.id)) {
                momentEvents++;
            }
        }
        for (Feed f : feeds) {
            if (f.owner.equals(me.id) && !f.read && !moments.get(f.momentId).deleted) {
                if ("mentioned".equals(f.type)) {
                    mentioned++;
                } else {
                    followed++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("visitor_log_counts", visitorLogs);
        o.addProperty("moment_event_counts", momentEvents);
        o.addProperty("mentioned_feed_counts", mentioned);
        o.addProperty("followed_feed_counts", followed);
        return o;
    }

    // ---------------------------------------------------------------- files, global data

    private String storeFile(byte[] data) {
        if (data == null || data.length == 0) {
            throw biz("empty_file", "文件为空");
        }
        String key = randomToken();
        // Uploads live only in this process's memory and are served back from it under
        // /files/<key>. Cloud storage would keep them, but here they are gone once the backend
        // stops.
        files.put(key, data);
        return url() + "/files/" + key;
    }

    /** "/files/<key>@thumbnail" and "?vframe/..." processing suffixes of the cloud storage serve the original. */
    private static String fileKey(String rest) {
        // Only the part before the first '@' is the stored key, so "abc@thumbnail" returns the
        // bytes stored under "abc" unchanged, where the storage service would return a processed
        // image. A "?vframe/..." suffix is a query and never gets here, because handle passes only
        // the raw path, which leaves the query out.
        int at = rest.indexOf('@');
        return at >= 0 ? rest.substring(0, at) : rest;
    }

    private JsonObject storageUpload(HttpExchange ex, byte[] body) {
        Map<String, List<String>> q = parseQuery(ex.getRequestURI().getRawQuery());
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        String token = first(q, "token");
        byte[] data = body;
        if (ctype != null && ctype.startsWith("multipart/")) {
            byte[] t = part(ctype, body, "token");
            if (t != null) {
                token = new String(t, StandardCharsets.UTF_8);
            }
            data = part(ctype, body, "file");
        }
        Long expiry = token == null ? null : uploadTokens.get(token);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            throw new ApiError(401, "bad_token", "上传凭证无效");
        }
        String fileUrl = storeFile(data);
        JsonObject o = new JsonObject();
        o.addProperty("__bare", true);
        o.addProperty("key", fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
        o.addProperty("url", fileUrl);
        return o;
    }

    private static JsonArray areas() {
        // A fixed sample of twelve provinces and municipalities with a few cities each stands in
        // for the full area list. Each row is the province name followed by its cities, and a
        // municipality lists itself as its one city.
        String[][] data = {
                {"北京市", "北京市"},
                {"上海市", "上海市"},
                {"天津市", "天津市"},
                {"重庆市", "重庆市"},
                {"广东省", "广州市", "深圳市", "珠海市", "汕头市", "佛山市", "东莞市", "中山市"},
                {"浙江省", "杭州市", "宁波市", "温州市", "绍兴市", "嘉兴市", "金华市"},
                {"江苏省", "南京市", "苏州市", "无锡市", "常州市", "南通市", "扬州市"},
                {"四川省", "成都市", "绵阳市", "德阳市", "宜宾市", "南充市"},
                {"湖北省", "武汉市", "宜昌市", "襄阳市", "荆州市"},
                {"湖南省", "长沙市", "株洲市", "湘潭市", "岳阳市"},
                {"山东省", "济南市", "青岛市", "烟台市", "潍坊市"},
                {"福建省", "福州市", "厦门市", "泉州市", "漳州市"},
        };
        JsonArray a = new JsonArray();
        for (String[] p : data) {
            JsonObject o = new JsonObject();
            o.addProperty("name", p[0]);
            JsonArray cities = new JsonArray();
            for (int i = 1; i < p.length; i++) {
                cities.add(p[i]);
            }
            o.add("areas", cities);
            a.add(o);
        }
        return a;
    }

    private JsonObject appUpdate() {
        JsonObject o = new JsonObject();
        o.addProperty("latest_version", appVersion);
        o.addProperty("latest_build", appBuild);
        o.addProperty("need_check", true);
        o.addProperty("update_link", url() + "/downloads/velrorix-" + appVersion + ".apk");
        JsonObject update = new JsonObject();
        update.addProperty("alert_under_build", appBuild);
        update.add("alert_builds", new JsonArray());
        update.addProperty("title", "发现新版本 " + appVersion);
        // The release-note text is fixed; only the version and the build come from
        // publishAppUpdate.
        update.addProperty("body", "修复了一些问题");
        update.addProperty("remind_interval", 1);
        o.add("update", update);
        JsonObject force = new JsonObject();
        force.addProperty("alert_under_build", appForced ? appBuild : 0);
        force.add("alert_builds", new JsonArray());
        force.addProperty("title", appForced ? "必须更新到 " + appVersion : "");
        force.addProperty("body", appForced ? "旧版本已停止服务" : "");
        force.addProperty("remind_interval", 0);
        o.add("force_update", force);
        return o;
    }

    // ---------------------------------------------------------------- helpers

    private static ApiError biz(String code, String message) {
        return new ApiError(200, code, message);
    }

    private String randomToken() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private String uniqueCode(int length, Set<String> taken) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            if (!taken.contains(sb.toString())) {
                return sb.toString();
            }
        }
    }

    private static JsonArray strings(Collection<String> c) {
        JsonArray a = new JsonArray();
        for (String s : c) {
            a.add(s);
        }
        return a;
    }

    private JsonArray briefs(List<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            a.add(userBrief(id));
        }
        return a;
    }

    private static String format(long time) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.ROOT).format(new Date(time));
    }

    private static String now() {
        return format(System.currentTimeMillis());
    }

    private static String display(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return (minutes / 60) + "小时前";
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.ROOT).format(new Date(time));
    }

    /** Accepts the app's time strings; an unreadable one gives the fallback. */
    private static long parseTime(String value, long fallback) {
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        for (String f : new String[]{TIME_FORMAT, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(f, Locale.ROOT).parse(value).getTime();
            } catch (ParseException ignored) {
                // next format
            }
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int limit(Map<String, List<String>> q) {
        String l = first(q, "limit");
        return l == null ? 10 : Math.max(1, Math.min(100, Integer.parseInt(l)));
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, List<String>> parseQuery(String query) {
        Map<String, List<String>> m = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return m;
        }
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            String k = decode(eq < 0 ? kv : kv.substring(0, eq));
            String v = eq < 0 ? "" : decode(kv.substring(eq + 1));
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    private static String first(Map<String, List<String>> m, String key) {
        List<String> l = m.get(key);
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    private static JsonObject jsonBody(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? new JsonObject() : new JsonParser().parse(s).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The bytes of one named part of a multipart/form-data body, or null. */
    static byte[] part(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headersStart = pos + delim.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delim, headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
