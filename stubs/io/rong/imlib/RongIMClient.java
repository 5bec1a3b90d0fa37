// Stand-in for RongCloud IMLib's io.rong.imlib.RongIMClient (SDK not served here). A small working IM client:
// - connect(token) checks the token with the stand-in backend's IM relay (standin.backend.ImRelay, under "<gateway>/im/";
//   the gateway is the system property "velrorix.gateway", else the app's GatewayConfig) and then polls it on a
//   background thread for incoming messages, from where the relay says this user has received to;
// - sent and received messages get a local id, times, sent/received status and direction and are kept in a local
//   in-memory store per conversation (history paging, conversations, unread counts, delete, recall);
// - content types are named by @MessageTag and cross the wire as their encode() JSON, rebuilt on receipt through the
//   registered class's (byte[]) constructor;
// - typing status (RC:TypSts), read receipts (RC:ReadNtf) and recalls (RC:RcCmd) are protocol messages;
// - callbacks and listeners run on the main thread.
package io.rong.imlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.CommandMessage;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.DestructionCmdMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class RongIMClient {
    private static final String TAG = "RongIMClient";
    private static final String TYPING = "RC:TypSts";
    private static final String RECALL = "RC:RcCmd";
    private static final long TYPING_INTERVAL = 6000;
    private static final long POLL_INTERVAL = 250;

    public enum ErrorCode {
        UNKNOWN, RC_NET_UNAVAILABLE, RC_CONN_USER_OR_PASSWD_ERROR, RC_DISCONN_KICK, RC_FILE_UPLOAD_FAILED, PARAMETER_ERROR;

        public int getValue() {
            return ordinal();
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode code);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface TypingStatusListener {
        void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus status);
    }

    /** A peer recalled one of the stored messages (its content is now {@code notice}). */
    public interface OnRecallMessageListener {
        boolean onMessageRecalled(Message message, RecallNotificationMessage notice);
    }

    /** A peer read this conversation up to the receipt's time; own messages up to then are now READ. */
    public interface ReadReceiptListener {
        void onReadReceiptReceived(Message message);
    }

    // ---- registry of content types ----

    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();

    static {
        for (Class<? extends MessageContent> c : Arrays.<Class<? extends MessageContent>>asList(
                TextMessage.class, ImageMessage.class, VoiceMessage.class, FileMessage.class, CommandMessage.class,
                ContactNotificationMessage.class, InformationNotificationMessage.class, ReadReceiptMessage.class,
                RecallNotificationMessage.class, DestructionCmdMessage.class,
                CallSTerminateMessage.class)) {
            TYPES.put(c.getAnnotation(MessageTag.class).value(), c);
        }
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type + " has no @MessageTag");
        }
        synchronized (TYPES) {
            TYPES.put(tag.value(), type);
        }
    }

    /** The wire name of a content (its @MessageTag value), or null. */
    public static String objectNameOf(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    /** Rebuilds a content from its wire name and encode() bytes, or null for an unknown type. */
    public static MessageContent decodeContent(String objectName, byte[] data) {
        Class<? extends MessageContent> c;
        synchronized (TYPES) {
            c = TYPES.get(objectName);
        }
        if (c == null) {
            return null;
        }
        try {
            Constructor<? extends MessageContent> ctor = c.getDeclaredConstructor(byte[].class);
            ctor.setAccessible(true);
            MessageContent content = ctor.newInstance((Object) data);
            if (content.getUserInfo() == null) {
                try {
                    JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
                    content.setUserInfo(content.parseJsonToUserInfo(o.optJSONObject("user")));
                } catch (JSONException ignored) {
                }
            }
            return content;
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot decode " + objectName, e);
            return null;
        }
    }

    private static int flagOf(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.NONE : tag.flag();
    }

    // ---- instance state ----

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static Context context;
    private static String serverUrl;
    private static OnReceiveMessageListener receiveListener;
    private static TypingStatusListener typingListener;
    private static ConnectionStatusListener connectionListener;
    private static OnRecallMessageListener recallListener;
    private static ReadReceiptListener readReceiptListener;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final List<Message> store = new ArrayList<>();
    private final Set<String> hiddenConversations = new HashSet<>();
    private final Map<String, Map<String, TypingStatus>> typing = new HashMap<>();
    private final Map<String, Long> lastTypingSent = new HashMap<>();
    private int nextMessageId = 1;
    private volatile String token;
    private volatile String currentUserId;
    private volatile long deltaTime;
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private Thread poller;
    private Activity topActivity;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the app context, tracks the foreground activity and reads the relay's base URL. The store lives in app
     * memory, so a new start (init) begins disconnected and empty.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        serverUrl = gatewayUrl();
        INSTANCE.logout();
        synchronized (INSTANCE) {
            INSTANCE.store.clear();
            INSTANCE.hiddenConversations.clear();
            INSTANCE.typing.clear();
            INSTANCE.lastTypingSent.clear();
            INSTANCE.currentUserId = null;
            INSTANCE.topActivity = null;
        }
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity a, Bundle b) {
                }

                @Override public void onActivityStarted(Activity a) {
                }

                @Override public void onActivityResumed(Activity a) {
                    INSTANCE.topActivity = a;
                }

                @Override public void onActivityPaused(Activity a) {
                    if (INSTANCE.topActivity == a) {
                        INSTANCE.topActivity = null;
                    }
                }

                @Override public void onActivityStopped(Activity a) {
                }

                @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {
                }

                @Override public void onActivityDestroyed(Activity a) {
                }
            });
        }
    }

    private static String gatewayUrl() {
        String url = System.getProperty("velrorix.gateway");
        if (url == null) {
            try {
                url = (String) Class.forName("xyz.velrorix.android.util2.GatewayConfig").getMethod("getGatewayUrl").invoke(null);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        if (url != null && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static Context getContext() {
        return context;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setTypingStatusListener(TypingStatusListener listener) {
        typingListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionListener = listener;
    }

    public static void setOnRecallMessageListener(OnRecallMessageListener listener) {
        recallListener = listener;
    }

    public static void setReadReceiptListener(ReadReceiptListener listener) {
        readReceiptListener = listener;
    }

    // ---- connection ----

    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        INSTANCE.doConnect(token, callback);
        return INSTANCE;
    }

    private void doConnect(final String token, final ConnectCallback callback) {
        if (serverUrl == null) {
            serverUrl = gatewayUrl();
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        io.execute(new Runnable() {
            @Override public void run() {
                try {
                    HttpResult r = http("GET", "/im/connect", token, null, null);
                    if (r.code == 401) {
                        setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                        main.post(new Runnable() {
                            @Override public void run() {
                                if (callback != null) {
                                    callback.onTokenIncorrect();
                                }
                            }
                        });
                        return;
                    }
                    if (r.code != 200) {
                        throw new IOException("HTTP " + r.code);
                    }
                    JSONObject o = new JSONObject(r.body);
                    synchronized (RongIMClient.this) {
                        String userId = o.getString("userId");
                        if (currentUserId != null && !currentUserId.equals(userId)) {
                            store.clear();
                            hiddenConversations.clear();
                        }
                        RongIMClient.this.token = token;
                        currentUserId = userId;
                        deltaTime = System.currentTimeMillis() - o.optLong("time", System.currentTimeMillis());
                    }
                    setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                    startPolling(token, o.optInt("cursor"));
                    final String userId = currentUserId;
                    main.post(new Runnable() {
                        @Override public void run() {
                            if (callback != null) {
                                callback.onSuccess(userId);
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "connect", e);
                    setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                    main.post(new Runnable() {
                        @Override public void run() {
                            if (callback != null) {
                                callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                            }
                        }
                    });
                }
            }
        });
    }

    /** Stops receiving and forgets the token; the local store stays until another user connects. */
    public void logout() {
        synchronized (this) {
            token = null;
            if (poller != null) {
                poller.interrupt();
                poller = null;
            }
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** Local clock minus server clock (ms). */
    public long getDeltaTime() {
        return deltaTime;
    }

    public Activity getTopForegroundActivity() {
        return topActivity;
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus s) {
        status = s;
        main.post(new Runnable() {
            @Override public void run() {
                if (connectionListener != null) {
                    connectionListener.onChanged(s);
                }
            }
        });
    }

    private synchronized void startPolling(final String forToken, final int from) {
        if (poller != null) {
            poller.interrupt();
        }
        poller = new Thread(new Runnable() {
            @Override public void run() {
                int cursor = from;
                while (!Thread.currentThread().isInterrupted() && forToken.equals(token)) {
                    try {
                        HttpResult r = http("GET", "/im/poll?cursor=" + cursor, forToken, null, null);
                        if (r.code == 401) {
                            setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                            return;
                        }
                        if (r.code == 200) {
                            JSONObject o = new JSONObject(r.body);
                            cursor = o.getInt("cursor");
                            JSONArray list = o.getJSONArray("messages");
                            for (int i = 0; i < list.length() && forToken.equals(token); i++) {
                                onIncoming(list.getJSONObject(i), list.length() - 1 - i);
                            }
                        }
                        Thread.sleep(POLL_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    } catch (IOException | JSONException e) {
                        Log.w(TAG, "poll: " + e);
                        try {
                            Thread.sleep(POLL_INTERVAL * 4);
                        } catch (InterruptedException ie) {
                            return;
                        }
                    }
                }
            }
        }, "RongIMClient-poll");
        poller.setDaemon(true);
        poller.start();
    }

    // ---- receiving ----

    private void onIncoming(JSONObject w, final int left) throws JSONException {
        final Conversation.ConversationType type = Conversation.ConversationType.setValue(w.getInt("type"));
        final String targetId = w.getString("targetId");
        String sender = w.getString("senderUserId");
        String objectName = w.getString("objectName");
        byte[] data = w.getString("content").getBytes(StandardCharsets.UTF_8);
        long sentTime = w.getLong("sentTime");
        if (TYPING.equals(objectName)) {
            JSONObject t = new JSONObject(new String(data, StandardCharsets.UTF_8));
            onTyping(type, targetId, new TypingStatus(sender, t.optString("typingContentType"), sentTime));
            return;
        }
        if (RECALL.equals(objectName)) {
            onRecall(new JSONObject(new String(data, StandardCharsets.UTF_8)), sender);
            return;
        }
        MessageContent content = decodeContent(objectName, data);
        final Message m = new Message();
        m.setConversationType(type);
        m.setTargetId(targetId);
        m.setSenderUserId(sender);
        m.setMessageDirection(Message.MessageDirection.RECEIVE);
        m.setObjectName(objectName);
        m.setContent(content);
        m.setUId(w.getString("uid"));
        m.setSentTime(sentTime);
        m.setReceivedStatus(new Message.ReceivedStatus(0));
        m.setSentStatus(Message.SentStatus.SENT);
        if (content == null) {
            return;
        }
        if ((flagOf(content) & MessageTag.ISPERSISTED) != 0) {
            store(m);
        }
        if (content instanceof ReadReceiptMessage) {
            long upTo = ((ReadReceiptMessage) content).getLastMessageSendTime();
            synchronized (this) {
                for (Message own : store) {
                    if (own.getConversationType() == type && targetId.equals(own.getTargetId())
                            && own.getMessageDirection() == Message.MessageDirection.SEND
                            && own.getSentStatus() == Message.SentStatus.SENT && own.getSentTime() <= upTo) {
                        own.setSentStatus(Message.SentStatus.READ);
                    }
                }
            }
            main.post(new Runnable() {
                @Override public void run() {
                    if (readReceiptListener != null) {
                        readReceiptListener.onReadReceiptReceived(m);
                    }
                }
            });
        }
        main.post(new Runnable() {
            @Override public void run() {
                if (receiveListener != null) {
                    receiveListener.onReceived(m, left);
                }
            }
        });
    }

    private void onTyping(final Conversation.ConversationType type, final String targetId, final TypingStatus s) {
        final String key = key(type, targetId);
        final Collection<TypingStatus> now;
        synchronized (this) {
            Map<String, TypingStatus> map = typing.get(key);
            if (map == null) {
                map = new LinkedHashMap<>();
                typing.put(key, map);
            }
            map.put(s.getUserId(), s);
            now = new ArrayList<>(map.values());
        }
        main.post(new Runnable() {
            @Override public void run() {
                if (typingListener != null) {
                    typingListener.onTypingStatusChanged(type, targetId, now);
                }
            }
        });
        main.postDelayed(new Runnable() {
            @Override public void run() {
                Collection<TypingStatus> left;
                synchronized (RongIMClient.this) {
                    Map<String, TypingStatus> map = typing.get(key);
                    if (map == null || map.get(s.getUserId()) != s) {
                        return;
                    }
                    map.remove(s.getUserId());
                    left = new ArrayList<>(map.values());
                }
                if (typingListener != null) {
                    typingListener.onTypingStatusChanged(type, targetId, left);
                }
            }
        }, TYPING_INTERVAL);
    }

    private void onRecall(JSONObject cmd, String operator) {
        String uid = cmd.optString("messageUId");
        final Message target;
        final RecallNotificationMessage notice;
        synchronized (this) {
            Message found = null;
            for (Message m : store) {
                if (uid.equals(m.getUId())) {
                    found = m;
                }
            }
            if (found == null) {
                return;
            }
            notice = new RecallNotificationMessage(operator, cmd.optLong("recallTime"), found.getObjectName(), false, false);
            found.setContent(notice);
            target = found;
        }
        main.post(new Runnable() {
            @Override public void run() {
                if (recallListener != null) {
                    recallListener.onMessageRecalled(target, notice);
                }
            }
        });
    }

    // ---- local store ----

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getValue() + ":" + targetId;
    }

    private synchronized void store(Message m) {
        m.setMessageId(nextMessageId++);
        store.add(m);
        hiddenConversations.remove(key(m.getConversationType(), m.getTargetId()));
    }

    private synchronized Message find(int messageId) {
        for (Message m : store) {
            if (m.getMessageId() == messageId) {
                return m;
            }
        }
        return null;
    }

    private synchronized List<Message> messagesOf(Conversation.ConversationType type, String targetId) {
        List<Message> out = new ArrayList<>();
        for (Message m : store) {
            if (m.getConversationType() == type && targetId.equals(m.getTargetId())) {
                out.add(m);
            }
        }
        return out;
    }

    private synchronized Conversation conversationOf(Conversation.ConversationType type, String targetId) {
        List<Message> list = messagesOf(type, targetId);
        if (list.isEmpty() || hiddenConversations.contains(key(type, targetId))) {
            return null;
        }
        Conversation c = Conversation.obtain(type, targetId, null);
        Message latest = list.get(0);
        int unread = 0;
        for (Message m : list) {
            if (m.getSentTime() >= latest.getSentTime()) {
                latest = m;
            }
            if (isUnread(m)) {
                unread++;
            }
        }
        c.setLatest(latest);
        c.setUnreadMessageCount(unread);
        return c;
    }

    private static boolean isUnread(Message m) {
        return m.getMessageDirection() == Message.MessageDirection.RECEIVE && !m.getReceivedStatus().isRead()
                && (flagOf(m.getContent()) & 2) != 0;
    }

    /** Unread messages in conversations of the given types (all types when none given). */
    public synchronized int getUnreadCount(Conversation.ConversationType... types) {
        Set<Conversation.ConversationType> wanted = types == null || types.length == 0 ? null : new HashSet<>(Arrays.asList(types));
        int n = 0;
        for (Message m : store) {
            if ((wanted == null || wanted.contains(m.getConversationType())) && isUnread(m)
                    && !hiddenConversations.contains(key(m.getConversationType(), m.getTargetId()))) {
                n++;
            }
        }
        return n;
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        Set<Conversation.ConversationType> wanted = types == null || types.length == 0 ? null : new HashSet<>(Arrays.asList(types));
        List<Conversation> out = new ArrayList<>();
        synchronized (this) {
            Set<String> seen = new HashSet<>();
            for (Message m : store) {
                if ((wanted == null || wanted.contains(m.getConversationType())) && seen.add(key(m.getConversationType(), m.getTargetId()))) {
                    Conversation c = conversationOf(m.getConversationType(), m.getTargetId());
                    if (c != null) {
                        out.add(c);
                    }
                }
            }
        }
        Collections.sort(out, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        deliver(callback, out);
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        deliver(callback, conversationOf(type, targetId));
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        deliver(callback, getUnreadCount());
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            hiddenConversations.add(key(type, targetId));
        }
        deliver(callback, true);
    }

    /** Deletes every stored message of the conversation. */
    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            store.removeAll(messagesOf(type, targetId));
        }
        return true;
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        synchronized (this) {
            for (int id : messageIds) {
                Message m = find(id);
                if (m != null) {
                    store.remove(m);
                }
            }
        }
        deliver(callback, true);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            for (Message m : messagesOf(type, targetId)) {
                if (m.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                    m.getReceivedStatus().setRead();
                }
            }
        }
        deliver(callback, true);
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus, ResultCallback<Boolean> callback) {
        Message m = find(messageId);
        if (m != null) {
            m.setReceivedStatus(new Message.ReceivedStatus(m.getReceivedStatus().getFlag() | receivedStatus.getFlag()));
        }
        deliver(callback, m != null);
    }

    public void setMessageReadTime(int messageId, long readTime, OperationCallback callback) {
        Message m = find(messageId);
        if (m != null) {
            m.setReadTime(readTime);
        }
        deliver(callback, m != null ? null : ErrorCode.PARAMETER_ERROR);
    }

    /** Up to {@code count} stored messages older than {@code oldestMessageId} (-1: the newest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count, ResultCallback<List<Message>> callback) {
        List<Message> list = messagesOf(type, targetId);
        Collections.reverse(list);
        List<Message> out = new ArrayList<>();
        for (Message m : list) {
            if ((oldestMessageId < 0 || m.getMessageId() < oldestMessageId) && out.size() < count) {
                out.add(m);
            }
        }
        deliver(callback, out);
    }

    /** {@code before} messages sent before {@code dateTime} and {@code after} sent after it, newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime, int before, int after, ResultCallback<List<Message>> callback) {
        List<Message> list = messagesOf(type, targetId);
        List<Message> older = new ArrayList<>();
        List<Message> newer = new ArrayList<>();
        for (Message m : list) {
            if (m.getSentTime() < dateTime || dateTime <= 0) {
                older.add(m);
            } else {
                newer.add(m);
            }
        }
        List<Message> out = new ArrayList<>(newer.subList(0, Math.min(after, newer.size())));
        out.addAll(older.subList(Math.max(0, older.size() - before), older.size()));
        Collections.sort(out, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        deliver(callback, out);
    }

    /** Stores a message in a conversation without sending it (sender given). */
    public Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content) {
        Message m = Message.obtain(targetId, type, content);
        m.setSenderUserId(senderUserId);
        boolean mine = senderUserId != null && senderUserId.equals(currentUserId);
        m.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        m.setSentStatus(Message.SentStatus.SENT);
        Message.ReceivedStatus read = new Message.ReceivedStatus(0);
        read.setRead();
        m.setReceivedStatus(read);
        m.setSentTime(System.currentTimeMillis() - deltaTime);
        store(m);
        return m;
    }

    /** Stores an own message with the given sent status without sending it. */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus, MessageContent content, ResultCallback<Message> callback) {
        Message m = Message.obtain(targetId, type, content);
        m.setSenderUserId(currentUserId);
        m.setMessageDirection(Message.MessageDirection.SEND);
        m.setSentStatus(sentStatus);
        m.setSentTime(System.currentTimeMillis() - deltaTime);
        store(m);
        deliver(callback, m);
    }

    // ---- sending ----

    /**
     * Sends a message: it is stored (if its type is stored) with status SENDING, onAttached runs, then the relay
     * takes it and it becomes SENT (onSuccess) or FAILED (onError). Media contents are uploaded first.
     */
    public Message sendMessage(final Message message, String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        prepareOutgoing(message);
        main.post(new Runnable() {
            @Override public void run() {
                if (callback != null) {
                    callback.onAttached(message);
                }
            }
        });
        io.execute(new Runnable() {
            @Override public void run() {
                ErrorCode error = null;
                if (message.getContent() instanceof MediaMessageContent && callback instanceof IRongCallback.ISendMediaMessageCallback) {
                    error = upload((MediaMessageContent) message.getContent(), message, (IRongCallback.ISendMediaMessageCallback) callback);
                } else if (message.getContent() instanceof MediaMessageContent) {
                    error = upload((MediaMessageContent) message.getContent(), message, null);
                }
                if (error == null) {
                    error = relay(message);
                }
                final ErrorCode e = error;
                main.post(new Runnable() {
                    @Override public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (e == null) {
                            callback.onSuccess(message);
                        } else {
                            callback.onError(message, e);
                        }
                    }
                });
            }
        });
        return message;
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMediaMessageCallback callback) {
        sendMessage(message, pushContent, pushData, callback);
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, ImageMessage content, String pushContent, String pushData, final SendImageMessageCallback callback) {
        Message message = Message.obtain(targetId, type, content);
        sendMessage(message, pushContent, pushData, new IRongCallback.ISendMediaMessageCallback() {
            @Override public void onAttached(Message m) {
                if (callback != null) {
                    callback.onAttached(m);
                }
            }

            @Override public void onSuccess(Message m) {
                if (callback != null) {
                    callback.onSuccess(m);
                }
            }

            @Override public void onError(Message m, ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(m, errorCode);
                }
            }

            @Override public void onProgress(Message m, int progress) {
                if (callback != null) {
                    callback.onProgress(m, progress);
                }
            }

            @Override public void onCanceled(Message m) {
            }
        });
    }

    private void prepareOutgoing(Message message) {
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(System.currentTimeMillis());
        if (message.getObjectName() == null) {
            message.setObjectName(objectNameOf(message.getContent()));
        }
        if (message.getMessageId() <= 0 && (flagOf(message.getContent()) & MessageTag.ISPERSISTED) != 0) {
            store(message);
        }
    }

    /** Posts the message to the relay; on success sets uid, server send time and SENT. */
    private ErrorCode relay(Message message) {
        String t = token;
        if (t == null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            return ErrorCode.RC_DISCONN_KICK;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("type", message.getConversationType().getValue());
            body.put("targetId", message.getTargetId());
            body.put("objectName", message.getObjectName());
            body.put("content", new String(message.getContent().encode(), StandardCharsets.UTF_8));
            HttpResult r = http("POST", "/im/send", t, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
            if (r.code != 200) {
                message.setSentStatus(Message.SentStatus.FAILED);
                return r.code == 401 ? ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR : ErrorCode.UNKNOWN;
            }
            JSONObject o = new JSONObject(r.body);
            message.setUId(o.getString("uid"));
            message.setSentTime(o.getLong("sentTime"));
            deltaTime = System.currentTimeMillis() - o.getLong("sentTime");
            message.setSentStatus(Message.SentStatus.SENT);
            return null;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "send: " + e);
            message.setSentStatus(Message.SentStatus.FAILED);
            return ErrorCode.RC_NET_UNAVAILABLE;
        }
    }

    /** Uploads a media content's local file to the relay's file store and sets its media URL. */
    private ErrorCode upload(MediaMessageContent content, final Message message, final IRongCallback.ISendMediaMessageCallback progress) {
        if (content.getMediaUrl() != null && content.getMediaUrl().getScheme() != null && content.getMediaUrl().getScheme().startsWith("http")) {
            return null;
        }
        Uri local = content.getLocalPath();
        if (local == null || local.getPath() == null || !new File(local.getPath()).isFile()) {
            message.setSentStatus(Message.SentStatus.FAILED);
            return ErrorCode.RC_FILE_UPLOAD_FAILED;
        }
        try {
            byte[] data = readFile(new File(local.getPath()));
            HttpResult r = http("POST", "/im/files", token, "application/octet-stream", data);
            if (r.code != 200) {
                message.setSentStatus(Message.SentStatus.FAILED);
                return ErrorCode.RC_FILE_UPLOAD_FAILED;
            }
            content.setMediaUrl(Uri.parse(serverUrl + new JSONObject(r.body).getString("url")));
            if (progress != null) {
                main.post(new Runnable() {
                    @Override public void run() {
                        progress.onProgress(message, 100);
                    }
                });
            }
            return null;
        } catch (IOException | JSONException e) {
            message.setSentStatus(Message.SentStatus.FAILED);
            return ErrorCode.RC_FILE_UPLOAD_FAILED;
        }
    }

    /** Sends "typing" to the peer, at most once per 6 s per conversation and content type. */
    public void sendTypingStatus(Conversation.ConversationType type, String targetId, String typingContentType) {
        final String t = token;
        String k = key(type, targetId) + ":" + typingContentType;
        long now = System.currentTimeMillis();
        synchronized (this) {
            Long last = lastTypingSent.get(k);
            if (t == null || (last != null && now - last < TYPING_INTERVAL)) {
                return;
            }
            lastTypingSent.put(k, now);
        }
        final JSONObject body = new JSONObject();
        try {
            body.put("type", type.getValue());
            body.put("targetId", targetId);
            body.put("objectName", TYPING);
            body.put("content", new JSONObject().put("typingContentType", typingContentType).toString());
        } catch (JSONException ignored) {
        }
        io.execute(new Runnable() {
            @Override public void run() {
                try {
                    http("POST", "/im/send", t, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    Log.w(TAG, "typing: " + e);
                }
            }
        });
    }

    /** Tells the peer this conversation was read up to {@code timestamp}. */
    public void sendReadReceiptMessage(Conversation.ConversationType type, String targetId, long timestamp, IRongCallback.ISendMessageCallback callback) {
        sendMessage(Message.obtain(targetId, type, new ReadReceiptMessage(timestamp)), null, null, callback);
    }

    /** Marks the conversation read locally up to {@code timestamp}. */
    public void syncConversationReadStatus(Conversation.ConversationType type, String targetId, long timestamp, OperationCallback callback) {
        synchronized (this) {
            for (Message m : messagesOf(type, targetId)) {
                if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && m.getSentTime() <= timestamp) {
                    m.getReceivedStatus().setRead();
                }
            }
        }
        deliver(callback, null);
    }

    /** Recalls an own sent message: the peer's copy and the local one become a RecallNotificationMessage. */
    public void recallMessage(final Message message, String pushContent, final ResultCallback<RecallNotificationMessage> callback) {
        final String t = token;
        if (t == null || message.getUId() == null) {
            deliver(callback, (RecallNotificationMessage) null, ErrorCode.PARAMETER_ERROR);
            return;
        }
        io.execute(new Runnable() {
            @Override public void run() {
                try {
                    long now = System.currentTimeMillis() - deltaTime;
                    JSONObject body = new JSONObject();
                    body.put("type", message.getConversationType().getValue());
                    body.put("targetId", message.getTargetId());
                    body.put("objectName", RECALL);
                    body.put("content", new JSONObject().put("messageUId", message.getUId()).put("recallTime", now).toString());
                    HttpResult r = http("POST", "/im/send", t, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
                    if (r.code != 200) {
                        deliver(callback, (RecallNotificationMessage) null, ErrorCode.UNKNOWN);
                        return;
                    }
                    RecallNotificationMessage notice = new RecallNotificationMessage(currentUserId, now, message.getObjectName(), false, false);
                    Message stored = find(message.getMessageId());
                    if (stored != null) {
                        stored.setContent(notice);
                    }
                    message.setContent(notice);
                    deliver(callback, notice);
                } catch (IOException | JSONException e) {
                    deliver(callback, (RecallNotificationMessage) null, ErrorCode.RC_NET_UNAVAILABLE);
                }
            }
        });
    }

    // ---- plumbing ----

    private <T> void deliver(final ResultCallback<T> callback, final T value) {
        deliver(callback, value, null);
    }

    private <T> void deliver(final ResultCallback<T> callback, final T value, final ErrorCode error) {
        if (callback == null) {
            return;
        }
        main.post(new Runnable() {
            @Override public void run() {
                if (error == null) {
                    callback.onSuccess(value);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    private void deliver(final OperationCallback callback, final ErrorCode error) {
        if (callback == null) {
            return;
        }
        main.post(new Runnable() {
            @Override public void run() {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    private static final class HttpResult {
        final int code;
        final String body;

        HttpResult(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private HttpResult http(String method, String path, String token, String contentType, byte[] body) throws IOException {
        if (serverUrl == null) {
            throw new IOException("no IM server configured (velrorix.gateway)");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        if (token != null) {
            c.setRequestProperty("RC-Token", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
        }
        int code = c.getResponseCode();
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        String text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
        c.disconnect();
        return new HttpResult(code, text);
    }

    private static byte[] readFile(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
