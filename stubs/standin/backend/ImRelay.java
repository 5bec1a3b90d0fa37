// Stand-in for the chat SDK vendor's IM server (RongCloud's, not reachable here): the relay the io.rong.* stand-in
// client talks to. Mounted by StandInBackend at "/im/". JSON over HTTP; the caller names itself with the IM token the
// backend issued, in header "RC-Token".
//   GET  /im/connect             -> {"userId", "time", "cursor"}        (401 when the token is unknown); cursor is how
//                                   far the user has received, where the client's polling goes on from
//   POST /im/send {type, targetId, objectName, content}
//                                -> {"uid", "sentTime"}; the message is queued for the target user, whose
//                                   targetId is the sender (private chat)
//   GET  /im/poll?cursor=N       -> {"cursor", "time", "messages":[{uid, type, targetId, senderUserId, objectName,
//                                   content, sentTime}]}: the caller's queued messages from index N on, which the
//                                   relay then takes as received
//   POST /im/files (raw bytes)   -> {"url": "/im/files/<id>"}; GET /im/files/<id> returns the bytes (media of
//                                   image and file messages)
// notice(toUserId, text) queues an RC:InfoNtf in the SYSTEM conversation (type 6, target "system"); its extra is the
// text when that is a JSON object, else {"intend": text}.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class ImRelay implements HttpHandler {
    private static final int SYSTEM_TYPE = 6;
    private final Function<String, String> userIdOfImToken;
    private final Map<String, List<JsonObject>> inboxes = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Integer> received = new ConcurrentHashMap<>();

    public ImRelay(Function<String, String> userIdOfImToken) {
        this.userIdOfImToken = userIdOfImToken;
    }

    public void notice(String toUserId, String text) {
        JsonObject extra;
        String t = text == null ? "" : text.trim();
        if (t.startsWith("{")) {
            extra = new JsonParser().parse(t).getAsJsonObject();
        } else {
            extra = new JsonObject();
            extra.addProperty("intend", t);
        }
        JsonObject content = new JsonObject();
        content.addProperty("message", text);
        content.addProperty("extra", extra.toString());
        JsonObject m = new JsonObject();
        m.addProperty("type", SYSTEM_TYPE);
        m.addProperty("targetId", "system");
        m.addProperty("senderUserId", "system");
        m.addProperty("objectName", "RC:InfoNtf");
        m.addProperty("content", content.toString());
        enqueue(toUserId, m);
    }

    private JsonObject enqueue(String toUserId, JsonObject m) {
        m.addProperty("uid", UUID.randomUUID().toString());
        m.addProperty("sentTime", System.currentTimeMillis());
        synchronized (inboxes) {
            inboxes.computeIfAbsent(toUserId, k -> new ArrayList<>()).add(m);
        }
        return m;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("GET") && path.startsWith("/im/files/")) {
                byte[] data = files.get(path.substring("/im/files/".length()));
                if (data == null) {
                    send(ex, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/octet-stream", data);
                }
                return;
            }
            String token = ex.getRequestHeaders().getFirst("RC-Token");
            String me = token == null ? null : userIdOfImToken.apply(token);
            if (me == null) {
                json(ex, 401, error("token incorrect"));
                return;
            }
            if (method.equals("GET") && path.equals("/im/connect")) {
                JsonObject r = new JsonObject();
                r.addProperty("userId", me);
                r.addProperty("time", System.currentTimeMillis());
                r.addProperty("cursor", received.getOrDefault(me, 0));
                json(ex, 200, r);
            } else if (method.equals("POST") && path.equals("/im/send")) {
                JsonObject body = new JsonParser().parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
                String to = body.get("targetId").getAsString();
                JsonObject m = new JsonObject();
                m.addProperty("type", body.get("type").getAsInt());
                m.addProperty("targetId", me);
                m.addProperty("senderUserId", me);
                m.addProperty("objectName", body.get("objectName").getAsString());
                m.addProperty("content", body.get("content").getAsString());
                enqueue(to, m);
                JsonObject r = new JsonObject();
                r.addProperty("uid", m.get("uid").getAsString());
                r.addProperty("sentTime", m.get("sentTime").getAsLong());
                json(ex, 200, r);
            } else if (method.equals("GET") && path.equals("/im/poll")) {
                int cursor = 0;
                String q = ex.getRequestURI().getQuery();
                if (q != null) {
                    for (String kv : q.split("&")) {
                        if (kv.startsWith("cursor=")) {
                            cursor = Integer.parseInt(kv.substring("cursor=".length()));
                        }
                    }
                }
                JsonArray out = new JsonArray();
                int end;
                synchronized (inboxes) {
                    List<JsonObject> inbox = inboxes.computeIfAbsent(me, k -> new ArrayList<>());
                    end = inbox.size();
                    received.put(me, end);
                    for (int i = Math.max(0, cursor); i < end; i++) {
                        out.add(inbox.get(i));
                    }
                }
                JsonObject r = new JsonObject();
                r.addProperty("cursor", end);
                r.addProperty("time", System.currentTimeMillis());
                r.add("messages", out);
                json(ex, 200, r);
            } else if (method.equals("POST") && path.equals("/im/files")) {
                String id = UUID.randomUUID().toString();
                files.put(id, readAll(ex.getRequestBody()));
                JsonObject r = new JsonObject();
                r.addProperty("url", "/im/files/" + id);
                json(ex, 200, r);
            } else {
                json(ex, 404, error("no such route"));
            }
        } catch (RuntimeException e) {
            json(ex, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private static JsonObject error(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("error", message);
        return r;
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

    private static void json(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
