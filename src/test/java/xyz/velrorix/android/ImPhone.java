/*
 * Plays a second chat client outside the app under test. It fetches an IM token for a Person from
 * the backend, then sends and polls messages over plain HttpURLConnection calls that carry that
 * token in an RC-Token header. The constructor polls once so that the cursor starts past anything
 * already waiting, and each later poll() returns only what arrived since the previous one.
 * befriend() links two people through one's request and the other's approval.
 */
package xyz.velrorix.android;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The other person's chat client on their own phone: talks to the backend's IM relay with their IM token. */
public final class ImPhone {
    private static final Gson GSON = new Gson();
    public final Person person;
    private final String token;
    /**
     * The position in the relay's message stream: poll() sends it and stores the cursor the
     * backend returns, so each poll asks only for what came after the last.
     */
    private int cursor;

    public ImPhone(Person person) {
        this.person = person;
        // The token comes from the data field of the person's own authenticated call, and it must
        // be set before poll() below, which sends it.
        this.token = person.call("POST", "/users/me/rong-token", null).getAsJsonObject().get("data").getAsString();
        // Drains the backlog, so the first poll() a test makes sees only messages sent after this
        // phone was made.
        poll();
    }

    /** Befriends the other person through the backend's friend-request routes (request, then approve). */
    public static void befriend(Person a, Person b) {
        JsonObject req = new JsonObject();
        req.addProperty("to_user_id", b.userId());
        req.addProperty("message", "hi");
        a.call("POST", "/friend-requests", req);
        JsonObject decision = new JsonObject();
        decision.addProperty("opinion", "approve");
        // The decision route is keyed by the requester's user id, so this is b approving a's
        // request.
        b.call("POST", "/friend-requests/" + a.userId() + "/decision", decision);
    }

    /** Sends a message of the given wire type and content JSON to the user. */
    public void send(String toUserId, String objectName, JsonObject content) {
        JsonObject body = new JsonObject();
        body.addProperty("type", 1);
        body.addProperty("targetId", toUserId);
        body.addProperty("objectName", objectName);
        // The content travels as a JSON string inside the body, not as a nested object.
        body.addProperty("content", content.toString());
        http("POST", "/im/send", body.toString());
    }

    public void sendText(String toUserId, String text) {
        JsonObject content = new JsonObject();
        content.addProperty("content", text);
        send(toUserId, "RC:TxtMsg", content);
    }

    /** The messages that reached this phone since the last poll. */
    public JsonArray poll() {
        JsonObject r = http("GET", "/im/poll?cursor=" + cursor, null).getAsJsonObject();
        cursor = r.get("cursor").getAsInt();
        return r.getAsJsonArray("messages");
    }

    private JsonElement http(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.BACKEND.url() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("RC-Token", token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Statuses of 400 and up carry their body on the error stream, so a JSON error answer
            // is still parsed and returned rather than thrown.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            return GSON.fromJson(buffer.toString("UTF-8"), JsonElement.class);
        } catch (Exception e) {
            // Any failure, whether connecting, writing or parsing, becomes an unchecked exception
            // naming the method and path.
            throw new IllegalStateException(method + " " + path, e);
        }
    }
}
