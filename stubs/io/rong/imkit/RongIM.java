// Stand-in for RongCloud IMKit's io.rong.imkit.RongIM (SDK not served here): the kit facade over RongIMClient. Besides
// passing calls through, it does what IMKit does for the screens: posts messages and events on the kit EventBus
// (a message when attached/sent/inserted, OnMessageSendErrorEvent, FileMessageEvent progress, OnReceiveMessageEvent,
// ReadReceiptEvent, RemoteMessageRecallEvent, MessageDeleteEvent, the ConnectionStatus and a ConnectEvent), keeps the
// unread observers current, and opens the chat screen with the implicit VIEW intent
// rong://<package>/conversation/<type>?targetId=<id>&title=<title>.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import io.rong.eventbus.EventBus;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imkit.model.Event;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();
    private static RongIMClient.OnReceiveMessageListener appReceiveListener;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        RongIMClient.init(context);
        RongContext.init(context);
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override public boolean onReceived(Message message, int left) {
                boolean handled = appReceiveListener != null && appReceiveListener.onReceived(message, left);
                if (!handled && message.getMessageId() > 0) {
                    bus().post(new Event.OnReceiveMessageEvent(message, left));
                }
                UnReadMessageManager.getInstance().onMessageReceivedStatusChanged();
                return handled;
            }
        });
        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override public void onChanged(ConnectionStatus status) {
                bus().post(status);
                if (status == ConnectionStatus.CONNECTED) {
                    bus().post(new Event.ConnectEvent(true));
                }
            }
        });
        RongIMClient.setReadReceiptListener(new RongIMClient.ReadReceiptListener() {
            @Override public void onReadReceiptReceived(Message message) {
                bus().post(new Event.ReadReceiptEvent(message));
            }
        });
        RongIMClient.setOnRecallMessageListener(new RongIMClient.OnRecallMessageListener() {
            @Override public boolean onMessageRecalled(Message message, RecallNotificationMessage notice) {
                bus().post(new Event.RemoteMessageRecallEvent(message.getMessageId(), notice));
                UnReadMessageManager.getInstance().onMessageReceivedStatusChanged();
                return true;
            }
        });
    }

    private static EventBus bus() {
        return EventBus.getDefault();
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        return RongIMClient.connect(token, callback);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        appReceiveListener = listener;
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        RongIMClient.getInstance().getConversationList(callback, types);
    }

    public void getConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Conversation> callback) {
        RongIMClient.getInstance().getConversation(type, targetId, callback);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, callback);
        UnReadMessageManager.getInstance().onMessageReceivedStatusChanged();
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
        UnReadMessageManager.getInstance().onMessageReceivedStatusChanged();
    }

    /** Chat rooms are not served by the stand-in relay; there is nothing to leave. */
    public void quitChatRoom(String chatRoomId, RongIMClient.OperationCallback callback) {
        // The real RongIM passes this on to RongIMClient to leave the room. This stub never
        // contacts anything, so onError with PARAMETER_ERROR is the only result any caller gets.
        if (callback != null) {
            callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
        }
    }

    public void getTotalUnreadCount(RongIMClient.ResultCallback<Integer> callback) {
        RongIMClient.getInstance().getTotalUnreadCount(callback);
    }

    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        UnReadMessageManager.getInstance().addObserver(types, observer);
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        UnReadMessageManager.getInstance().removeObserver(observer);
    }

    /** Received media are fetched by the app from their URL, not by the kit, so no kit download is running. */
    public void cancelDownloadMediaMessage(Message message, RongIMClient.OperationCallback callback) {
        // The real RongIM cancels a running media download and reports how that went. Here success
        // is reported at once and the message is ignored.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setMessageReceivedStatus(messageId, receivedStatus, callback);
        UnReadMessageManager.getInstance().onMessageReceivedStatusChanged();
    }

    public Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content) {
        Message m = RongIMClient.getInstance().insertMessage(type, targetId, senderUserId, content);
        bus().post(m);
        return m;
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus, MessageContent content, final RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertOutgoingMessage(type, targetId, sentStatus, content, new RongIMClient.ResultCallback<Message>() {
            @Override public void onSuccess(Message message) {
                bus().post(message);
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    public Message sendMessage(Message message, String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        return RongIMClient.getInstance().sendMessage(message, pushContent, pushData, kitCallback(callback));
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMediaMessageCallback callback) {
        RongIMClient.getInstance().sendMediaMessage(message, pushContent, pushData, kitCallback(callback));
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, ImageMessage content, String pushContent, String pushData, final RongIMClient.SendImageMessageCallback callback) {
        RongIMClient.getInstance().sendImageMessage(type, targetId, content, pushContent, pushData, new RongIMClient.SendImageMessageCallback() {
            @Override public void onAttached(Message message) {
                bus().post(message);
                if (callback != null) {
                    callback.onAttached(message);
                }
            }

            @Override public void onError(Message message, RongIMClient.ErrorCode code) {
                bus().post(new Event.OnMessageSendErrorEvent(message, code));
                if (callback != null) {
                    callback.onError(message, code);
                }
            }

            @Override public void onSuccess(Message message) {
                bus().post(message);
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override public void onProgress(Message message, int progress) {
                bus().post(new Event.FileMessageEvent(message, progress));
                if (callback != null) {
                    callback.onProgress(message, progress);
                }
            }
        });
    }

    private static IRongCallback.ISendMediaMessageCallback kitCallback(final IRongCallback.ISendMessageCallback callback) {
        return new IRongCallback.ISendMediaMessageCallback() {
            @Override public void onAttached(Message message) {
                bus().post(message);
                if (callback != null) {
                    callback.onAttached(message);
                }
            }

            @Override public void onSuccess(Message message) {
                bus().post(message);
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                bus().post(new Event.OnMessageSendErrorEvent(message, errorCode));
                if (callback != null) {
                    callback.onError(message, errorCode);
                }
            }

            @Override public void onProgress(Message message, int progress) {
                bus().post(new Event.FileMessageEvent(message, progress));
                if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                    ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(message, progress);
                }
            }

            @Override public void onCanceled(Message message) {
                if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                    ((IRongCallback.ISendMediaMessageCallback) callback).onCanceled(message);
                }
            }
        };
    }

    public void deleteMessages(final int[] messageIds, final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override public void onSuccess(Boolean ok) {
                bus().post(new Event.MessageDeleteEvent(messageIds));
                UnReadMessageManager.getInstance().onMessageReceivedStatusChanged();
                if (callback != null) {
                    callback.onSuccess(ok);
                }
            }

            @Override public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }
}
