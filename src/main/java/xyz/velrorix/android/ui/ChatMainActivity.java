/*
 * Runs a one-to-one chat screen on the Rong IM SDK. The conversation type and peer id come from
 * the intent's data URI, and messages are shown in a reversed RecyclerView: new messages are
 * inserted at the bottom, and older history is appended above in pages of ten when the user swipes
 * to refresh. Incoming changes arrive as EventBus events that insert, update, recall, delete or
 * mark as read the matching adapter rows, which are found by message id or UId. Read receipts are
 * sent when the screen opens or a message arrives; a failed or deferred receipt is stored in
 * SharedPreferences and resent on the next CONNECTED status. While the screen is resumed, it pings
 * the peer as online every six seconds and shows the peer's avatar while presence or typing
 * signals keep arriving. Text, voice, picture and video messages built from the input extension's
 * callbacks go out through MessageSender, and pictures and videos carry a base64 thumbnail in
 * their extra.
 */
package xyz.velrorix.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velrorix.lib.toast.ToastUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.zhihu.matisse.Matisse;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongKitReceiver;
import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imkit.manager.AudioPlayManager;
import io.rong.imkit.manager.AudioRecordManager;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.manager.InternalModuleManager;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.manager.SendMediaManager;
import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.location.LocationManager;
import io.rong.imkit.plugin.location.LocationManager2D;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imlib.DestructionTag;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.destruct.MessageBufferPool;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.DestructionCmdMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import top.zibin.luban.Luban;

import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.EnterExitMessage;
import xyz.velrorix.android.db.entity.UserModel;
import xyz.velrorix.android.custom.msg.VelroRixMessageThumbnailExtra;
import xyz.velrorix.android.custom.msg.VelrorixMentionMessage;
import xyz.velrorix.android.custom.msg.MessageSender;
import xyz.velrorix.android.util2.OneClickUtil;
import xyz.velrorix.android.util2.FilePathUtils;
import xyz.velrorix.android.util2.StringUtils;
import xyz.velrorix.android.util2.UserStatusManager;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.ExecutorHolder;
import xyz.velrorix.android.util2.Base64FileUtils;
import xyz.velrorix.android.util2.StorageUtils;
import xyz.velrorix.android.util2.PopupMenuHelper;
import xyz.velrorix.android.util2.ImageUtils;
import xyz.velrorix.android.util2.VoicePlayManager;
import xyz.velrorix.android.util2.JsonUtils;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.manager.FetchUserModelCallBack;
import xyz.velrorix.android.manager.UserInfoCache;
import xyz.velrorix.android.ui.adapter.MsgCardAdapter;
import xyz.velrorix.android.ui.adapter.provider.msgitem.MsgCardDataItem;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.VelrorixNewExtension;
import xyz.velrorix.android.ui.widget.InputingStatusWidget;

/**
 * 聊天页面
 */
public class ChatMainActivity extends VelroRixBaseActivity implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemChildLongClickListener, VelrorixNewExtension.OnExtentionEventCallBack {
    /**
     * Resumes shared video playback in full-screen show type and restarts the six-second online
     * ping. It also registers the typing receiver that onCreate built, so onCreate must have run
     * first. The receiver stays registered until onDestroy unregisters it.
     */
    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume(false);
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL);
        initUserStatusEvent();
        LocalBroadcastManager.getInstance(this).registerReceiver(typingBroadcastReceiver, UserStatusManager.createIntentFilter());
        // A non-null entry for the peer in UserStatusManager.statusMap shows the avatar badge
        // straight away, without waiting for an in_im command event.
        if (UserStatusManager.statusMap.get(mTargetId) != null) {
            showUserIcon();
        }
        // The audio/video bottom sheet is dropped if it is still attached when the screen comes
        // back. commitAllowingStateLoss lets the removal go through even when the state has
        // already been saved, where commit would throw an IllegalStateException.
        if (audioVideoMenuFragment != null && audioVideoMenuFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(audioVideoMenuFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Voice playback is stopped only when AudioPlayManager reports that the app is not in VOIP
     * mode; the recorder is destroyed in every case. Both onPause and destroyConversation call
     * this, so leaving the screen always ends recording.
     */
    private void stopAudioThingsDependsOnVoipMode() {
        if (!AudioPlayManager.getInstance().isInVOIPMode(this)) {
            VoicePlayManager.getInstance().stopPlay();
        }

        AudioRecordManager.getInstance().destroyRecord();
    }

    @Override
    public void onPause() {
        // Audio is stopped before super.onPause, then video is paused. stopUserStatusEvent ends
        // the online ping and sends an offline notice, so the peer sees this user leave whenever
        // the screen is paused.
        stopAudioThingsDependsOnVoipMode();

        super.onPause();
        GSYVideoManager.onPause();
        stopUserStatusEvent();
    }

    @Override
    protected void onDestroy() {
        // Tears down in this order: all videos, the conversation (unread status, EventBus,
        // receivers, location sharing), the extension camera, the unread-count observer, the
        // typing receiver and the presence-check timer. Each listener that is unregistered here
        // was added in onCreate, onResume or showUserIcon.
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
        destroyConversation();
        extension.destroyCamera();
        if (unReadMessageObserver != null) {
            RongIM.getInstance().removeUnReadMessageCountChangedObserver(unReadMessageObserver);
        }
        if (typingBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(typingBroadcastReceiver);
        }
        if (checkUserStatusInterval != null) {
            checkUserStatusInterval.dispose();
        }
    }

    private void destroyConversation() {
        //when quit this conversation ,clear unReadMessage
        RongIM.getInstance().clearMessagesUnreadStatus(mConversationType, mTargetId, null);
        // Only chat rooms cancel pending image and media uploads and quit the room. Other
        // conversation types keep queued sends alive after the screen closes.
        if (this.mConversationType.equals(Conversation.ConversationType.CHATROOM)) {
            SendImageManager.getInstance().cancelSendingImages(this.mConversationType, this.mTargetId);
            SendMediaManager.getInstance().cancelSendingMedia(this.mConversationType, this.mTargetId);
            RongIM.getInstance().quitChatRoom(this.mTargetId, null);
        }

        // Unregistering here stops every onEventMainThread handler below from touching the adapter
        // after the activity is gone.
        EventBus.getDefault().unregister(this);
        stopAudioThingsDependsOnVoipMode();
        // Registration of the kit receiver in onCreate is itself wrapped in try/catch and may have
        // failed. unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so the failure is only logged.
        try {
            if (this.mKitReceiver != null) {
                this.unregisterReceiver(this.mKitReceiver);
            }
        } catch (Exception e) {
            RLog.e("ConversationFragment", "destroy", e);
        }

        // Pairs with registerConversationInfo in assignViews, which uses the same ConversationInfo
        // object.
        RongContext.getInstance().unregisterConversationInfo(this.mCurrentConversationInfo);
        // The same rc_location_2D flag picks which location manager to shut down: sharing is quit,
        // listeners and the user info provider are cleared, and the conversation is unbound.
        if (RongContext.getInstance().getResources().getBoolean(R.bool.rc_location_2D)) {
            LocationManager2D.getInstance().quitLocationSharing();
            LocationManager2D.getInstance().setParticipantChangedListener(null);
            LocationManager2D.getInstance().setUserInfoProvider(null);
            LocationManager2D.getInstance().unBindConversation();
        } else {
            LocationManager.getInstance().quitLocationSharing();
            LocationManager.getInstance().setParticipantChangedListener(null);
            LocationManager.getInstance().setUserInfoProvider(null);
            LocationManager.getInstance().unBindConversation();
        }
    }

    /**
     * Menu ids and labels for the long-press popup. In every array pair below, names[i] belongs to
     * ids[i], so both arrays must keep the same order and length. The labels are copy, delete and
     * recall.
     */
    public static final int ID_COPY = 1;
    public static final int ID_DEL = 2;
    public static final int ID_DESTRUCT = 3;
    public static final String NAME_COPY = "复制";
    public static final String NAME_DEL = "删除";
    public static final String NAME_DESTRUCT = "撤回";
    private static final String TAG = "ChatMainActivity";
    /**
     * Text rows get copy and delete. Rows that may still be recalled get the arrays that also
     * contain recall.
     */
    private String[] commonTxtMenuNames = {NAME_COPY, NAME_DEL};
    private int[] commonTxtMenuIds = {ID_COPY, ID_DEL};
    private String[] withDesturctTxtMenuNames = {NAME_COPY, NAME_DEL, NAME_DESTRUCT};
    private int[] withDesturctTxtMenuIds = {ID_COPY, ID_DEL, ID_DESTRUCT};
    /**
     * Non-text rows (image, voice, video, mention) get only delete, plus recall when it is
     * allowed.
     */
    private String[] commonMsgMenuNames = {NAME_DEL};
    private int[] commonMsgMenuIds = {ID_DEL};
    private String[] withDesturctMenuNames = {NAME_DEL, NAME_DESTRUCT};
    private int[] withDesturctMenuIds = {ID_DEL, ID_DESTRUCT};
    /**
     * Registered with RongContext when the URI is parsed and unregistered in destroyConversation.
     */
    private ConversationInfo mCurrentConversationInfo;

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvNickName;
    private TextView tvUnreadMsgCount;
    private RecyclerView recyclerView;
    private MsgCardAdapter msgCardAdapter;
    /**
     * Inflated without a parent and attached as the adapter footer only when a history page comes
     * back empty. In the reversed list the footer appears above the oldest message.
     */
    private View noMoreMsgView;

    /**
     * Intent data URI. Its last path segment names the conversation type and its targetId query
     * parameter names the peer.
     */
    private Uri mUri;
    private BroadcastReceiver typingBroadcastReceiver;
    /**
     * Peer id parsed from the URI. Every event handler compares against it to ignore messages from
     * other conversations.
     */
    private String mTargetId;

    /**
     * Read from rc_read_receipt and rc_enable_sync_read_status. Both stay false when the resource
     * is missing, which turns off receipt sending and read-status sync.
     */
    private boolean mReadRec;
    private boolean mSyncReadStatus;
    private long mSyncReadStatusMsgTime;
    /**
     * Unread count at open: taken from the saved "unReadCount" bundle entry on recreation,
     * otherwise from the conversation.
     */
    private int mUnReadCount;
    private Conversation.ConversationType mConversationType;
    private RongKitReceiver mKitReceiver;
    private Bundle mSavedInstanceState;
    private IUnReadMessageObserver unReadMessageObserver;
    /**
     * Sent time passed as the indexMessageTime extra, defaulting to 0. It is used only by the DOWN
     * branch of the history loader, which resets it to 0 after one load.
     */
    private long indexMessageTime;
    private VelrorixVideoAudioBottomSheetFragment audioVideoMenuFragment;
    private CardView userInfoContainer;
    private InputingStatusWidget inputingStatusWidget;

    /**
     * Set to 1 when a message not in SENDING state is inserted into this chat. The next
     * unread-count change subtracts it once and resets it, so the badge counts only other chats.
     */
    private int newCount = 0;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Subscription of the six-second online ping. It is created on resume and disposed on pause.
     */
    private Disposable sendUserEnterStatusLooper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Kept so the asynchronous getConversation callback can prefer the restored unread count.
        mSavedInstanceState = savedInstanceState;

        Window window = getWindow();
        // Makes the status bar translucent; initTitleBarBg then paints the area behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // On Android N and later, a hidden DecorView field is set to transparent through
        // reflection so the system's semi-transparent status bar tint disappears. Any failure,
        // such as the field not existing, is swallowed and the default tint stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Class cls = Class.forName("com.android.internal.policy.DecorView");
                Field field = cls.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(window.getDecorView(), Color.TRANSPARENT);

            } catch (Exception e) {

            }
        }

        setContentView(R.layout.velrorix_layout_activity_chatting_main);

        RLog.i("ConversationFragment", "onCreate");
        // Tells Rong's internal module manager that its modules are loaded before any conversation
        // work starts.
        InternalModuleManager.getInstance().onLoaded();
        try {

            this.mReadRec = this.getResources().getBoolean(R.bool.rc_read_receipt);
            this.mSyncReadStatus = this.getResources().getBoolean(R.bool.rc_enable_sync_read_status);
        } catch (Resources.NotFoundException notFoundException) {
            RLog.e("ConversationFragment", "onCreate rc_read_receipt not found in rc_config.xml", notFoundException);
        }

        // A RongKitReceiver listens for phone-state and outgoing-call broadcasts. A registration
        // failure is only logged, which destroyConversation's guarded unregister accounts for.
        this.mKitReceiver = new RongKitReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");

        try {
            this.registerReceiver(this.mKitReceiver, filter);
        } catch (Exception registerException) {
            RLog.e("ConversationFragment", "onCreate", registerException);
        }


        // assignViews parses mConversationType and mTargetId from the URI, so it must run before
        // the unread, conversation and history calls below that read them.
        assignViews();
        recyclerView.addOnScrollListener(onScrollListener);

        recyclerView.setItemAnimator(null);//禁用动画效果

        // Clears unread status using the PRIVATE type and the peer id, whatever type the URI
        // named.
        RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, mTargetId, null);

        // The callback runs later. It decides whether to send a read receipt or sync read status,
        // using either a positive unread count or a receipt left pending by an earlier failure.
        RongIMClient.getInstance().getConversation(mConversationType, mTargetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {

                // isActivityExist only checks isFinishing, so a finishing screen skips all receipt
                // work.
                if (conversation != null && isActivityExist()) {
                    if (mSavedInstanceState != null) {

                        mUnReadCount = mSavedInstanceState.getInt("unReadCount");
                    } else {
                        mUnReadCount = conversation.getUnreadMessageCount();
                    }

                    boolean bReadHistory = false;
                    if (!isFinishing()) {
                        SharedPreferences sp = getSharedPreferences("RongKitConfig", Context.MODE_PRIVATE);
                        // A true value under the per-conversation status key means an earlier
                        // receipt failed or was deferred. Reopening the chat then retries it even
                        // when nothing is unread.
                        bReadHistory = sp.getBoolean(getSavedReadReceiptStatusName(), false);
                    }

                    if (mUnReadCount > 0 || bReadHistory) {
                        boolean bReceivePrivate = mConversationType.equals(Conversation.ConversationType.PRIVATE) && RongContext.getInstance().isReadReceiptConversationType(Conversation.ConversationType.PRIVATE);
                        boolean bReceiveEncrypted = mConversationType.equals(Conversation.ConversationType.ENCRYPTED) && RongContext.getInstance().isReadReceiptConversationType(Conversation.ConversationType.ENCRYPTED);
                        // Receipts go only to PRIVATE or ENCRYPTED conversations that Rong is
                        // configured to send receipts for, and only when rc_read_receipt is on.
                        // The conversation's last sent time marks how far the peer's messages were
                        // read.
                        if (mReadRec && (bReceivePrivate || bReceiveEncrypted)) {
                            RongIMClient.getInstance().sendReadReceiptMessage(mConversationType, mTargetId, conversation.getSentTime(), new IRongCallback.ISendMessageCallback() {
                                @Override
                                public void onAttached(Message message) {

                                }

                                @Override
                                public void onSuccess(Message message) {

                                    removeSendReadReceiptStatusToSp();
                                }

                                @Override
                                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                    RLog.e("ConversationFragment", "sendReadReceiptMessage errorCode = " + errorCode.getValue());
                                    // Saves the pending receipt with the conversation's sent time.
                                    // The CONNECTED handler resends it, and a later success
                                    // deletes it.
                                    saveSendReadReceiptStatusToSp(true, conversation.getSentTime());
                                }
                            });
                        }

                        // && binds tighter than ||, so this reads: sync on AND (PRIVATE without
                        // receipts, OR GROUP, OR DISCUSSION). For example, a GROUP chat syncs
                        // whenever sync is on, even when read receipts are enabled.
                        if (mSyncReadStatus && (!mReadRec && mConversationType == Conversation.ConversationType.PRIVATE ||
                                mConversationType == Conversation.ConversationType.GROUP ||
                                mConversationType == Conversation.ConversationType.DISCUSSION)) {

                            RongIMClient.getInstance().syncConversationReadStatus(mConversationType, mTargetId, conversation.getSentTime(), null);
                        }
                    }
                    // Only resets the count on the returned Conversation object; the stored unread
                    // state was cleared separately above.
                    conversation.setUnreadMessageCount(0);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });

        initUnreadCount();

        // First page: ten messages, with -1 meaning "start from the newest".
        getHistoryMessage(mConversationType, mTargetId, 10, -1);
        // Guards against registering the same subscriber twice when the activity is set up again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Typing broadcasts carry the target id and a status string. Only the current peer's
        // broadcasts matter: "inputing" starts the typing animation and any other status,
        // including null, stops it.
        typingBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String id = intent.getStringExtra("key_input_status_target_id");
                String status = intent.getStringExtra("key_input_status");

                if (mTargetId.equals(id)) {
                    if ("inputing".equals(status)) {
                        startInputingAnim();
                    } else {
                        stopInputingAnim();
                    }
                }
            }
        };
    }

    private VelroRixCommonTitleBar titleBar;

    private void assignViews() {
        titleBar = (VelroRixCommonTitleBar) findViewById(R.id.titlebar);
        // The title bar's back arrow goes through onBackPressed, so it also reopens MainActivity.
        titleBar.setLeftBackListener(v -> onBackPressed());
        titleBar.setTitleBackgroundColor(R.color.velrorix_transparent);
        tvNickName = (TextView) findViewById(R.id.user_name);
        tvUnreadMsgCount = (TextView) findViewById(R.id.unread_count_tv);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        noMoreMsgView = LayoutInflater.from(ChatMainActivity.this).inflate(R.layout.velrorix_msg_no_more, null);

        mUri = getIntent().getData();
        recyclerView = findViewById(R.id.msg_list);
        userInfoContainer = findViewById(R.id.user_icon_container);
        inputingStatusWidget = findViewById(R.id.inputing_status_widget);
        userAvatar = findViewById(R.id.user_icon);

        indexMessageTime = getIntent().getLongExtra("indexMessageTime", 0);
        RLog.d("ConversationFragment", "initFragment : " + mUri + ",this=" + this + ", time = " + indexMessageTime);
        if (mUri != null) {

            // The last path segment is upper-cased with Locale.US to match the enum constant
            // names. For example, a URI ending in /private maps to PRIVATE; an unknown segment
            // makes valueOf throw IllegalArgumentException.
            String conversationTypeString = this.mUri.getLastPathSegment().toUpperCase(Locale.US);
            this.mConversationType = Conversation.ConversationType.valueOf(conversationTypeString);
            this.mTargetId = this.mUri.getQueryParameter("targetId");
            this.mCurrentConversationInfo = ConversationInfo.obtain(this.mConversationType, this.mTargetId);
            RongContext.getInstance().registerConversationInfo(this.mCurrentConversationInfo);
            // The input extension is built only when a URI is present, so mConversationType,
            // mTargetId and extension all stay null otherwise.
            initMenuExtention();
        }

        // The title bar background is recalculated on every global layout pass; the listener is
        // never removed.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initTitleBarBg();
            }
        });

        // The cache callback may run later. It updates the nickname and userModel only while the
        // activity is alive and a model was found; an empty nickname keeps the current title text.
        UserInfoCache.INSTANCE.getUserModelByUserId(mTargetId, new FetchUserModelCallBack() {
            @Override
            public void onFindUser(UserModel userModel) {
                if (!ActivityUtils.isActivityAlive(ChatMainActivity.this) || userModel == null) return;
                String nickName = userModel.getNickname();
                if (!StringUtils.isEmpty(nickName)) {
                    tvNickName.setText(nickName);
                }
                ChatMainActivity.this.userModel = userModel;
            }
        });
        // If the cache has not delivered a model yet, a placeholder with just the peer id is
        // loaded so the adapter below always gets a non-null model to read the nickname from.
        if (userModel == null) {
            userModel = new UserModel();
            userModel.setUserId(mTargetId);
            userModel.load();
        }

        // reverseLayout true plus stackFromEnd puts adapter position 0 at the bottom of the
        // screen. New messages inserted at data index 0 therefore appear lowest, and scrolling to
        // position 0 shows them.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        msgCardAdapter = new MsgCardAdapter(this, userModel.getNickname());
        msgCardAdapter.openLoadAnimation(1);
        msgCardAdapter.isFirstOnly(true);
        // The footer layout is added as an adapter header, which sits at the bottom in the
        // reversed list. Every row's adapter position is its data index plus
        // getHeaderLayoutCount(), which is why each notifyItemChanged below adds that count.
        View footView = LayoutInflater.from(this).inflate(R.layout.velrorix_chat_main_footer, null);
        msgCardAdapter.addHeaderView(footView);
        msgCardAdapter.setOnItemChildLongClickListener(this);
        msgCardAdapter.setOnItemChildClickListener(this);

        recyclerView.setAdapter(msgCardAdapter);

        // Pull-to-refresh asks for messages older than the last data item, which is the oldest.
        // For example, with 25 rows it passes the id of item 24; with none it passes -1 for the
        // newest page.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                int size = msgCardAdapter.getData().size();
                int messageId = -1;
                if (size > 0) {
                    messageId = (int) msgCardAdapter.getItem(size - 1).getMsg().getMessageId();
                }
                getHistoryMessage(mConversationType, mTargetId, 10, messageId);

            }
        });
        // Lifting a finger on the list collapses the input extension. Returning false leaves the
        // touch to the RecyclerView so scrolling still works.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && extension != null) {
                    extension.collapseExtension();
                }
                return false;
            }
        });
    }

    private VelrorixNewExtension extension;

    private void initMenuExtention() {

        // This activity is the extension's callback target for text, voice, video, RTC menu,
        // camera and scroll events.
        extension = new VelrorixNewExtension();
        extension.bind(findViewById(R.id.chat_extension));
        extension.bindContext(this);
        extension.bindPreviewView(findViewById(R.id.chat_main_preview_container));
        extension.setUserInfo(mConversationType, mTargetId);
        // Any keyboard show or hide scrolls the list to the newest message.
        extension.bindKeyboard(new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                scrollToBottom();
            }
        });
        extension.setCallBack(this);
    }

    private void initUnreadCount() {
        // Seeds the unread badge once from Rong's total unread count. A count of 0 or less, a null
        // count or an error hides the badge.
        RongIM.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                if (null != integer && integer > 0) {
                    tvUnreadMsgCount.setText("" + integer);
                    tvUnreadMsgCount.setVisibility(View.VISIBLE);
                } else {
                    tvUnreadMsgCount.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                tvUnreadMsgCount.setVisibility(View.GONE);
            }
        });

        // After the seed, updates come from this observer, which is registered for PRIVATE
        // conversations and removed in onDestroy.
        unReadMessageObserver = new IUnReadMessageObserver() {
            @Override
            public void onCountChanged(int i) {
                //会话页面小红点 未读数目 与 未读总数不同,需要减去当前会话收到的未读数据
                i -= newCount;
                newCount = 0;
                if (i > 0) {
                    tvUnreadMsgCount.setText("" + i);
                    tvUnreadMsgCount.setVisibility(View.VISIBLE);
                } else {
                    tvUnreadMsgCount.setVisibility(View.GONE);
                }
            }
        };
        RongIM.getInstance().addUnReadMessageCountChangedObserver(unReadMessageObserver, Conversation.ConversationType.PRIVATE);
        // Clears this peer's unread status so the count the observer reports leaves out the open
        // chat.
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, mTargetId, null);
    }

    private void initTitleBarBg() {
        // Looks up the platform's status_bar_height dimension by name to get the status bar height
        // in pixels.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelSize(id);

        // A single-layer drawable in the highlight color. Its bottom inset keeps the color to a
        // strip at the top of the root view.
        Drawable mDrawable[] = {
                getResources().getDrawable(R.color.velrorix_color_high_light)//头部背景
        };
        LayerDrawable layerDrawable = new LayerDrawable(mDrawable);
        // For a root 1920 px tall with a 72 px status bar and 54dp equal to 162 px, matchHeight is
        // 1686 and the colored band is 234 px. When isNavigationSettingOn is false, the navigation
        // bar height is also taken from the inset, which widens the band by that amount.
        int matchHeight = DensityUtils.getScreenHeight(this) - statusBarHeight - DensityUtils.dp2px(this, 54f);
        int normalHeight = matchHeight;
        if (!DensityUtils.isNavigationSettingOn(this)) {
            normalHeight -= DensityUtils.getNavigationBarHeight(this);
        }

        layerDrawable.setLayerInset(0, 0, 0, 0, normalHeight);
        ((RelativeLayout) findViewById(R.id.rootview)).setBackgroundDrawable(layerDrawable);
    }

    /**
     * Rong's EventBus matches handlers by method name and event type; onEventMainThread methods
     * run on the UI thread. This one pushes refreshed user info into every row from that sender,
     * except rows where isNickName() is true.
     */
    public void onEventMainThread(UserInfo userInfo) {
        RLog.i("ConversationFragment", "userAvatar " + userInfo.getUserId());
        int size = msgCardAdapter.getData().size();
        for (int i = 0; i < size; i++) {
            UIMessage message = msgCardAdapter.getItem(i).getMsg();
            if (userInfo.getUserId().equals(message.getSenderUserId())) {
                if (message.isNickName()) {
                    continue;
                }
                message.setUserInfo(userInfo);
                msgCardAdapter.notifyItemChanged(msgCardAdapter.getHeaderLayoutCount() + i);
            }
        }
    }

    /**
     * Handles sent, failed and received messages for this chat. Messages for other targets or
     * types, or with an id of 0 or less, are ignored.
     */
    public void onEventMainThread(Message message) {
        RLog.d("ConversationFragment", "Event message : " + message.getMessageId() + ", " + message.getObjectName() + ", " + message.getSentStatus());
        if (this.mTargetId.equals(message.getTargetId()) && this.mConversationType.equals(message.getConversationType()) && message.getMessageId() > 0) {
            int pos = this.findPosition(message.getMessageId());
            if (pos >= 0) {
                // A failed message's sent time is shifted back by Rong's delta time before it
                // replaces the existing row's message.
                if (message.getSentStatus().equals(Message.SentStatus.FAILED)) {
                    message.setSentTime(message.getSentTime() - RongIMClient.getInstance().getDeltaTime());
                }

                msgCardAdapter.getItem(pos).getMsg().setMessage(message);
                msgCardAdapter.notifyItemChanged(pos + msgCardAdapter.getHeaderLayoutCount());
            } else {
                // A message not yet listed becomes a new row. An outgoing SENDING message has its
                // time shifted by the delta time; any other message sets newCount so the unread
                // badge ignores it.
                UIMessage uiMessage = UIMessage.obtain(message);
                long sentTime = uiMessage.getSentTime();
                if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND && uiMessage.getSentStatus() == Message.SentStatus.SENDING) {
                    sentTime = uiMessage.getSentTime() - RongIMClient.getInstance().getDeltaTime();
                    uiMessage.setSentTime(sentTime);
                } else {
                    newCount = 1;
                }

                // After inserting, the list scrolls to position 0 so the newest message is in
                // view.
                int position = this.getPositionBySendTime(sentTime);
                msgCardAdapter.addData(position, new MsgCardDataItem(uiMessage));
                linearLayoutManager.scrollToPosition(0);
            }
        }
    }

    public void onEventMainThread(EnterExitMessage event) {
        // Only presence commands from the current peer count. The content is cast to
        // CommandMessage: "in_im" shows the avatar badge, "exit_im" hides it, and any other name
        // does nothing.
        if (event.getMsg() == null || !event.getMsg().getSenderUserId().equals(mTargetId)) {
            return;
        }
        CommandMessage msgContent = (CommandMessage) event.getMsg().getContent();
        if ("in_im".equals(msgContent.getName())) {
            showUserIcon();
        } else if ("exit_im".equals(msgContent.getName())) {
            hideUserIcon();
        }
    }

    public void onEventMainThread(Event.MessageDeleteEvent deleteEvent) {
        RLog.d("ConversationFragment", "MessageDeleteEvent");
        // Each id is looked up again after earlier removals, so indices stay valid while rows are
        // removed one by one.
        if (deleteEvent.getMessageIds() != null) {
            for (Integer messageId : deleteEvent.getMessageIds()) {
                int pos = this.findPosition(messageId);
                if (pos >= 0) {
                    msgCardAdapter.remove(pos);
                }
            }
        }
    }

    public void onEventMainThread(Event.MessagesClearEvent clearEvent) {
        RLog.d("ConversationFragment", "MessagesClearEvent");
        // Empties the list only when the cleared conversation matches both the target and the
        // type.
        if (clearEvent.getTargetId().equals(this.mTargetId) && clearEvent.getType().equals(this.mConversationType)) {
            //清空消息列表
            msgCardAdapter.setNewData(new ArrayList<MsgCardDataItem>());
        }
    }

    public void onEventMainThread(Event.MessageRecallEvent recallEvent) {
        RLog.d("ConversationFragment", "MessageRecallEvent");
        // A successful recall stops any voice playback if the row was a voice message, cancels a
        // file download if it was a file, and swaps the row's content for the recall notice. A
        // failure only shows a toast.
        if (recallEvent.isRecallSuccess()) {
            RecallNotificationMessage message = recallEvent.getRecallNotificationMessage();
            int pos = this.findPosition(recallEvent.getMessageId());
            if (pos != -1) {
                UIMessage recallUIMessage = msgCardAdapter.getItem(pos).getMsg();
                if (recallUIMessage.getMessage().getContent() instanceof VoiceMessage) {
                    VoicePlayManager.getInstance().stopPlay();
                }
                if (recallUIMessage.getMessage().getContent() instanceof FileMessage) {
                    RongIM.getInstance().cancelDownloadMediaMessage(recallUIMessage.getMessage(), null);
                }
                msgCardAdapter.getItem(pos).getMsg().setContent(message);
                msgCardAdapter.notifyItemChanged(pos + msgCardAdapter.getHeaderLayoutCount());
            }
        } else {
            ToastUtils.makeText(this, R.string.rc_recall_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {
        RLog.d("ConversationFragment", "RemoteMessageRecallEvent");
        // Same swap as the local recall, driven by a recall from the other side. Rows not in the
        // list are ignored.
        int position = this.findPosition(event.getMessageId());
        if (position >= 0) {
            UIMessage recallUIMessage = msgCardAdapter.getItem(position).getMsg();
            if (recallUIMessage.getMessage().getContent() instanceof VoiceMessage) {
                VoicePlayManager.getInstance().stopPlay();
            }

            if (recallUIMessage.getMessage().getContent() instanceof FileMessage) {
                RongIM.getInstance().cancelDownloadMediaMessage(recallUIMessage.getMessage(), null);
            }

            recallUIMessage.setContent(event.getRecallNotificationMessage());
            msgCardAdapter.notifyItemChanged(position + msgCardAdapter.getHeaderLayoutCount());
        }
    }

    public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        RLog.d("ConversationFragment", "ConnectionStatus, " + connectionStatus.toString());
        SharedPreferences sp = this.getSharedPreferences("RongKitConfig", Context.MODE_PRIVATE);
        boolean readReceiptRequestSaved = sp.getBoolean(this.getSavedReadReceiptStatusName(), false);
        long readReceiptSendTimeSaved = sp.getLong(this.getSavedReadReceiptTimeName(), 0L);
        // Runs only when the connection becomes CONNECTED and a pending receipt was saved. The
        // receipt is resent with the saved time (0L if none) and the pending record is removed at
        // once, without waiting for a result.
        if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) && readReceiptRequestSaved) {
            RongIMClient.getInstance().sendReadReceiptMessage(this.mConversationType, this.mTargetId, readReceiptSendTimeSaved, null);
            this.removeSendReadReceiptStatusToSp();
        }
    }

    public void onEventMainThread(Event.MessageSentStatusUpdateEvent statusUpdateEvent) {
        Message message = statusUpdateEvent.getMessage();
        // Only outgoing messages update their row's sent status. A null message or a received one
        // is just logged.
        if (message != null && !message.getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
            RLog.d("ConversationFragment", "MessageSentStatusEvent event : " + statusUpdateEvent.getMessage().getMessageId() + ", " + statusUpdateEvent.getSentStatus());
            int position = this.findPosition(message.getMessageId());
            if (position >= 0) {
                msgCardAdapter.getItem(position).getMsg().setSentStatus(statusUpdateEvent.getSentStatus());
                msgCardAdapter.notifyItemChanged(position + msgCardAdapter.getHeaderLayoutCount());
            }
        } else {
            RLog.e("ConversationFragment", "MessageSentStatusUpdateEvent message is null or direction is RECEIVE");
        }
    }

    public void onEventMainThread(Event.FileMessageEvent event) {
        Message message = event.getMessage();
        RLog.d("ConversationFragment", "FileMessageEvent message : " + message.getMessageId() + ", " + message.getObjectName() + ", " + message.getSentStatus());
        // Upload or download progress for media in this chat. The progress goes on the row's
        // UIMessage and, for files, also on the FileMessage content that the row draws from.
        if (this.mTargetId.equals(message.getTargetId()) && this.mConversationType.equals(message.getConversationType()) && message.getMessageId() > 0 && message.getContent() instanceof MediaMessageContent) {
            int index = findPosition(message.getMessageId());
            if (index >= 0) {
                UIMessage msg = msgCardAdapter.getItem(index).getMsg();
                msg.setMessage(message);
                msg.setProgress(event.getProgress());
                if (message.getContent() instanceof FileMessage) {
                    FileMessage content = (FileMessage) message.getContent();
                    content.progress = event.getProgress();
                }

                msgCardAdapter.getItem(index).getMsg().setMessage(message);
                msgCardAdapter.notifyItemChanged(index + msgCardAdapter.getHeaderLayoutCount());
            }
        }
    }

    public void onEventMainThread(Event.OnMessageSendErrorEvent sendErrorEvent) {
        // A send error reuses the Message handler, which either updates the listed row as FAILED
        // or inserts it.
        this.onEventMainThread(sendErrorEvent.getMessage());
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent receiveEvent) {
        Message message = receiveEvent.getMessage();
        RLog.i("ConversationFragment", "OnReceiveMessageEvent, " + message.getMessageId() + ", " + message.getObjectName() + ", " + message.getReceivedStatus().toString());
        Conversation.ConversationType type = message.getConversationType();
        //当收到的消息的 targetId 不是当前会话的 targetId 时，不需要进行处理。
        String targetId = message.getTargetId();
        if (mConversationType.equals(type) && mTargetId.equals(targetId)) {
            // Receipt and sync work runs only when the event's getLeft() is 0.
            if (receiveEvent.getLeft() == 0) {
                boolean bReceivePrivate = message.getConversationType().equals(Conversation.ConversationType.PRIVATE) && RongContext.getInstance().isReadReceiptConversationType(Conversation.ConversationType.PRIVATE);
                boolean bReceiveEncrypted = message.getConversationType().equals(Conversation.ConversationType.ENCRYPTED) && RongContext.getInstance().isReadReceiptConversationType(Conversation.ConversationType.ENCRYPTED);
                if ((bReceivePrivate || bReceiveEncrypted) && message.getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
                    // A receipt needs rc_read_receipt on and a non-empty UId. It is sent at once
                    // only while this activity is Rong's top foreground activity; otherwise it is
                    // saved as pending for the next CONNECTED status.
                    if (mReadRec && !TextUtils.isEmpty(message.getUId())) {
                        if (RongIMClient.getInstance().getTopForegroundActivity() != null && RongIMClient.getInstance().getTopForegroundActivity().equals(this)) {
                            RongIMClient.getInstance().sendReadReceiptMessage(message.getConversationType(), message.getTargetId(), message.getSentTime(), new IRongCallback.ISendMessageCallback() {
                                @Override
                                public void onAttached(Message message) {

                                }

                                @Override
                                public void onSuccess(Message message) {

                                    removeSendReadReceiptStatusToSp();
                                }

                                @Override
                                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                    RLog.e("ConversationFragment", "sendReadReceiptMessage errorCode = " + errorCode.getValue());
                                    saveSendReadReceiptStatusToSp(true, message.getSentTime());
                                }
                            });
                        } else {
                            saveSendReadReceiptStatusToSp(true, message.getSentTime());
                        }
                    }

                    // When receipts are off but sync is on, read status is synced up to this
                    // message's sent time instead.
                    if (!mReadRec && mSyncReadStatus) {
                        RongIMClient.getInstance().syncConversationReadStatus(message.getConversationType(), message.getTargetId(), message.getSentTime(), null);
                    }
                }
            }
            if (mSyncReadStatus) {
                mSyncReadStatusMsgTime = message.getSentTime();
            }
            // A stored message received while the app is in the foreground is marked read locally,
            // and received ones refresh the unread counters.
            if (message.getMessageId() > 0 && !SystemUtils.isInBackground(this)) {
                message.getReceivedStatus().setRead();
                RongIMClient.getInstance().setMessageReceivedStatus(message.getMessageId(), message.getReceivedStatus(), null);
                if (message.getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
                    UnReadMessageManager.getInstance().onMessageReceivedStatusChanged();
                }
            }
            // The row must be inserted first, because the burn handling below looks it up by id.
            this.onEventMainThread(receiveEvent.getMessage());
            // Burn-after-read: for PRIVATE or ENCRYPTED chats, destructible content whose
            // DestructionTag flag is 1 queues a DestructionCmdMessage with the message's UId. The
            // read time is then set to the sent time both in storage and on the row.
            if ((this.mConversationType == Conversation.ConversationType.PRIVATE || this.mConversationType == Conversation.ConversationType.ENCRYPTED) && message.getContent().isDestruct()) {
                DestructionTag tag = message.getContent().getClass().getAnnotation(DestructionTag.class);
                if (tag != null && tag.destructionFlag() == 1) {
                    DestructionCmdMessage destructionCmdMessage = new DestructionCmdMessage();
                    destructionCmdMessage.getBurnMessageUIds().add(message.getUId());
                    MessageBufferPool.getInstance().putMessageInBuffer(Message.obtain(this.mTargetId, this.mConversationType, destructionCmdMessage));
                    RongIMClient.getInstance().setMessageReadTime(message.getMessageId(), message.getSentTime(), null);
                    int position = findPosition(message.getMessageId());
                    msgCardAdapter.getItem(position).getMsg().getMessage().setReadTime(message.getSentTime());
                }
            }
        }
    }

    /**
     * Deletes both halves of the pending receipt record. commit writes synchronously so a
     * reconnect handler sees the result.
     */
    private void removeSendReadReceiptStatusToSp() {
        SharedPreferences.Editor editor = getSharedPreferences("RongKitConfig", Context.MODE_PRIVATE).edit();
        editor.remove(getSavedReadReceiptStatusName());
        editor.remove(getSavedReadReceiptTimeName());
        editor.commit();
    }

    /**
     * Stores the pending flag and the sent time to report. Both keys depend on the current user,
     * the peer and the conversation type, so each chat keeps its own record.
     */
    private void saveSendReadReceiptStatusToSp(boolean bRequst,long time) {
        SharedPreferences.Editor editor = getSharedPreferences("RongKitConfig", Context.MODE_PRIVATE).edit();
        editor.putBoolean(getSavedReadReceiptStatusName(),bRequst  );
        editor.putLong(getSavedReadReceiptTimeName(),time);
        editor.commit();
    }

    /**
     * The key is "ReadReceipt" plus Rong's short MD5 of user id, target id and type name, plus
     * "Status"; the time key below differs only in its "Time" suffix.
     */
    private String getSavedReadReceiptStatusName() {
        return "ReadReceipt" + DeviceUtils.ShortMD5(RongIM.getInstance().getCurrentUserId(),mTargetId,this.mConversationType.getName()) + "Status";
    }

    private String getSavedReadReceiptTimeName() {
        return "ReadReceipt" + DeviceUtils.ShortMD5(RongIM.getInstance().getCurrentUserId(),mTargetId,this.mConversationType.getName()) + "Time";
    }


    /**
     * Delivered on a background thread, so the row update is posted to the UI thread.
     */
    public void onEventBackgroundThread(final Event.PlayAudioEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleAudioPlayEvent(event);
            }
        });
    }

    private void handleAudioPlayEvent(Event.PlayAudioEvent event) {
        RLog.i("ConversationFragment", "PlayAudioEvent");
        int position = this.findPosition(event.messageId);
        UIMessage msg = position < 0 ? null : msgCardAdapter.getItem(position).getMsg();
        // Only a received, not-yet-listened voice row is flagged with continuePlayAudio and
        // rebound. Other rows, or ids not in the list, are left alone.
        if (msg != null && msg.getContent() instanceof VoiceMessage && msg.getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
            if (!msg.getReceivedStatus().isListened()) {
                msg.continuePlayAudio = true;
                msgCardAdapter.notifyItemChanged(position + msgCardAdapter.getHeaderLayoutCount());
            }
        }
    }

    public void onEventMainThread(Event.OnReceiveMessageProgressEvent event) {
        if (linearLayoutManager != null) {
            // Layout positions are turned into data indices by subtracting the header count. Only
            // visible rows are checked, so a row scrolled out of view keeps its old progress, and
            // the loop stops at the first match.
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition() - msgCardAdapter.getHeaderLayoutCount();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition() - msgCardAdapter.getHeaderLayoutCount();
            for (int i = Math.max(firstVisibleItem, 0); i <= lastVisibleItem && i < msgCardAdapter.getData().size(); i++) {
                UIMessage msg = this.msgCardAdapter.getItem(i).getMsg();
                if (msg.getMessageId() == event.getMessage().getMessageId()) {
                    msg.setProgress(event.getProgress());
                    msgCardAdapter.notifyItemChanged(i + msgCardAdapter.getHeaderLayoutCount());
                    return;
                }
            }
        }
    }

    public void onEventMainThread(Event.ConnectEvent event) {
        RLog.i("ConversationFragment", "ConnectEvent : " + event.getConnectStatus());
        // After a reconnect, the newest page is loaded only if the list is still empty.
        if (msgCardAdapter.getData().size() == 0) {
            this.getHistoryMessage(this.mConversationType, this.mTargetId, 10, -1);
        }

    }

    public void onEventMainThread(Event.ReadReceiptEvent event) {
        RLog.i("ConversationFragment", "ReadReceiptEvent");
        // Receipts apply only to received ReadReceiptMessages for this chat whose type supports
        // receipts. The loop marks every outgoing SENT row with sent time up to
        // lastMessageSendTime as READ. For example, with 1000, rows sent at 900 and 1000 become
        // READ and one sent at 1100 stays SENT.
        if (RongContext.getInstance().isReadReceiptConversationType(event.getMessage().getConversationType()) && this.mTargetId.equals(event.getMessage().getTargetId()) && this.mConversationType.equals(event.getMessage().getConversationType()) && event.getMessage().getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
            long lastMessageSendTime = ((ReadReceiptMessage) event.getMessage().getContent()).getLastMessageSendTime();
            for (int i = msgCardAdapter.getData().size() - 1; i >= 0; --i) {
                UIMessage msg = msgCardAdapter.getItem(i).getMsg();
                if (msg.getMessageDirection().equals(Message.MessageDirection.SEND)) {
                    if (msg.getSentStatus() == Message.SentStatus.SENT && lastMessageSendTime >= msg.getSentTime()) {
                        msg.setSentStatus(Message.SentStatus.READ);
                        msgCardAdapter.notifyItemChanged(msgCardAdapter.getHeaderLayoutCount() + i);
                    }
                }
            }
        }

    }

    public void onEventMainThread(Event.DestructionEvent event) {
        int size = msgCardAdapter.getData().size();
        // If the destroyed message is the voice clip now playing, matched by URI, playback stops
        // first. Then the first row with the same UId, searching from the oldest end, is removed.
        if (event.message.getContent() instanceof VoiceMessage && VoicePlayManager.getInstance().isPlaying() && ((VoiceMessage) event.message.getContent()).getUri().equals(VoicePlayManager.getInstance().getAudioUri())) {
            VoicePlayManager.getInstance().stopPlay();
        }
        for (int i = size - 1; i >= 0; --i) {
            if (TextUtils.equals(msgCardAdapter.getItem(i).getMsg().getUId(), event.message.getUId())) {
                msgCardAdapter.remove(i);
                break;
            }
        }

    }

    public void onEventMainThread(Event.ReceiveDestructionMessageEvent event) {
        // Rebinds the row of a received destructible message so it redraws its current state.
        int position = findPosition(event.message.getMessageId());
        msgCardAdapter.notifyItemChanged(position + msgCardAdapter.getHeaderLayoutCount());
    }

    /**
     * Returns a data index, not an adapter position; callers add the header count before
     * notifying. The search runs from the oldest end, and -1 means the id is not listed.
     */
    public int findPosition(long messageId) {
        int size = msgCardAdapter.getData().size();
        for (int i = size - 1; i >= 0; --i) {
            UIMessage msg = msgCardAdapter.getItem(i).getMsg();
            if (msg.getMessageId() == messageId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the first index from the newest end whose sent time is later than the given time, or
     * 0 when none is. For example, times [50, 40, 30] and 35 give 0 because 50 is already later.
     */
    public int getPositionBySendTime(long sendTime) {
        int size = msgCardAdapter.getData().size();
        for (int i = 0; i < size; i++) {
            UIMessage msg = msgCardAdapter.getItem(i).getMsg();
            if (msg.getSentTime() > sendTime) {
                return i;
            }

        }

        return 0;
    }

    private void getHistoryMessage(Conversation.ConversationType conversationType, String targetId, int count, int latestMessageId) {
        // The refresh spinner is shown for every load and hidden in the result callback.
        swipeRefreshLayout.setRefreshing(true);

        // An explicit id of 0 or more is used as is. Otherwise -1 is used when the list is empty,
        // and the id of data item 0 (the newest) when it is not.
        final int reqMsgId = latestMessageId < 0 ? (msgCardAdapter.getData().size() == 0 ? -1 :
                (int) msgCardAdapter.getItem(0).getMsg().getMessageId()) : latestMessageId;

        final LoadMessageDirection direction = LoadMessageDirection.UP;
        getHistoryMessage(conversationType, targetId, reqMsgId, count, direction, new IHistoryDataResultCallback<List<Message>>() {
            @Override
            public void onResult(List<Message> data) {
                int len = data == null ? 0 : data.size();
                RLog.i("ConversationFragment", "getHistoryMessage " + len);
                swipeRefreshLayout.setRefreshing(false);
                // An empty page adds the "no more messages" footer, at most once. A null result,
                // which is what errors produce, only stops the spinner.
                if (data != null && data.size() == 0 && msgCardAdapter.getFooterLayoutCount() == 0) {
                    msgCardAdapter.addFooterView(noMoreMsgView);
                }
                if (data != null && data.size() > 0) {
                    // For UP loads this is 0; refreshUI receives it but only newDataAdded changes
                    // what it does.
                    int position = direction == LoadMessageDirection.DOWN ? msgCardAdapter.getData().size() : 0;

                    boolean newDataAdded = false;
                    DestructionCmdMessage cmdMessage = new DestructionCmdMessage();
                    for (int i = 0; i < data.size(); i++) {
                        Message m = data.get(i);
                        // Unread incoming burn-after-read messages (destructible, with a UId, read
                        // time 0 or less, tag flag 1) are stamped read now, corrected by Rong's
                        // delta time. Their UIds are collected into a single destruction command.
                        if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && m.getContent().isDestruct() && !TextUtils.isEmpty(m.getUId()) && m.getReadTime() <= 0) {
                            DestructionTag tag = m.getContent().getClass().getAnnotation(DestructionTag.class);
                            if (tag != null && tag.destructionFlag() == 1) {
                                cmdMessage.getBurnMessageUIds().add(m.getUId());
                                long currentTime = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();
                                RongIMClient.getInstance().setMessageReadTime(m.getMessageId(), currentTime, null);
                                m.setReadTime(currentTime);
                            }
                        }

                        boolean hasData = false;
                        // Skips messages already listed by id, so overlapping pages or a reload
                        // after reconnect do not duplicate rows.
                        for (int j = 0; j < msgCardAdapter.getData().size(); j++) {
                            hasData = msgCardAdapter.getItem(j).getMsg().getMessageId() == m.getMessageId();
                            if (hasData) {
                                break;
                            }
                        }
                        if (!hasData) {
                            UIMessage message = UIMessage.obtain(m);
                            if (m.getContent() != null && m.getContent().getUserInfo() != null) {
                                message.setUserInfo(m.getContent().getUserInfo());
                            }
                            // addData appends at the end of the data, which in the reversed layout
                            // is the top: older history goes above what is shown.
                            msgCardAdapter.addData(new MsgCardDataItem(message));
                            newDataAdded = true;
                        }

                    }
                    ChatMainActivity.this.refreshUI(data, newDataAdded, position, reqMsgId, direction);
                    // Only newest-page loads (-1) jump to the bottom; paging older history keeps
                    // the scroll position.
                    if (latestMessageId == -1) {
                        scrollToBottom();
                    }
                    // The destruction command is buffered only if at least one burn UId was
                    // collected.
                    if (cmdMessage.getBurnMessageUIds().size() > 0) {
                        MessageBufferPool.getInstance().putMessageInBuffer(Message.obtain(mTargetId, mConversationType, cmdMessage));
                    }
                }

            }

            @Override
            public void onError() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    private void refreshUI(List<Message> data, boolean newDataAdded, int position, int reqMsgId, LoadMessageDirection direction) {
        if (newDataAdded) {
            // A full refresh runs only when at least one row was added.
            msgCardAdapter.notifyDataSetChanged();
        }
    }

    private void scrollToBottom() {
        // Scrolls to adapter position 0, the bottom of the reversed list, 50 ms later through a
        // Handler on the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        }, 50);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        MsgCardDataItem data = (MsgCardDataItem) adapter.getItem(position);

        // Tapping the failed-send marker resends the message unless OneClickUtil reports a
        // repeated click. Tapping a mention card opens the moment it refers to.
        if (view.getId() == R.id.send_failed_after) {
            if (!reSendOneClickUtil.isRepeatedClick()) {
                MessageSender.resendMessage(data.getMsg().getMessage());
            }
        } else if (view.getId() == R.id.mention_container && data.getMsg().getContent() instanceof VelrorixMentionMessage) {
            MomentDetailActivity.start(this, ((VelrorixMentionMessage) data.getMsg().getContent()).getMoment().getMoment_id());
        }
    }

    /**
     * 连续重发的保护意识
     */
    private OneClickUtil reSendOneClickUtil = new OneClickUtil("resend_msg_click");

    /**
     * Peer model: from UserInfoCache when found, otherwise the placeholder loaded with only the
     * user id. showUserIcon reads its avatar.
     */
    UserModel userModel;


    @Override
    public boolean onItemChildLongClick(final BaseQuickAdapter adapter, final View view, final int position) {
        final MsgCardDataItem item = (MsgCardDataItem) adapter.getItem(position);
        // Only these child views open the popup. Any of them returns true and consumes the long
        // press, even when the item type gets no menu.
        if (view.getId() == R.id.content_container_ll ||
                view.getId() == R.id.mention_container ||
                view.getId() == R.id.circle_video_container ||
                view.getId() == R.id.common_video_container ||
                view.getId() == R.id.voice ||
                view.getId() == R.id.thumbImage) {
            // Recall is offered for rows this user sent less than 2 minutes (120000 ms) ago by the
            // device clock. For example, a message sent 90 s ago offers recall; one sent 130 s ago
            // does not.
            boolean withinRecallTime = (System.currentTimeMillis() - item.getMsg().getSentTime()) < (1000 * 60 * 2);
            final boolean enableRecallMsg = withinRecallTime && item.getMsg().getMessageDirection() != Message.MessageDirection.RECEIVE;
            String[] nameArr = null;
            int[] idArr = null;
            int itemType = item.getItemType();
            switch (itemType) {
                case MsgCardDataItem.TYPE_TXT_SEND:
                case MsgCardDataItem.TYPE_TXT_RECEIVE:
                    nameArr = enableRecallMsg ? withDesturctTxtMenuNames : commonTxtMenuNames;
                    idArr = enableRecallMsg ? withDesturctTxtMenuIds : commonTxtMenuIds;
                    break;
                case MsgCardDataItem.TYPE_IMAGE_SEND:
                case MsgCardDataItem.TYPE_IMAGE_RECEIVE:
                case MsgCardDataItem.TYPE_AUDIO_SEND:
                case MsgCardDataItem.TYPE_AUDIO_RECEIVE:
                case MsgCardDataItem.TYPE_VIDEO_COMMON_SEND:
                case MsgCardDataItem.TYPE_VIDEO_COMMON_RECEIVE:
                case MsgCardDataItem.TYPE_VIDEO_CIRCLE_SEND:
                case MsgCardDataItem.TYPE_VIDEO_CIRCLE_RECEIVE:
                case MsgCardDataItem.TYPE_MENTION_ITEM_SEND:
                case MsgCardDataItem.TYPE_MENTION_ITEM_RECEIVE:
                    nameArr = enableRecallMsg ? withDesturctMenuNames : commonMsgMenuNames;
                    idArr = enableRecallMsg ? withDesturctMenuIds : commonMsgMenuIds;
                    break;
                default:
                    break;
            }
            // The pressed row is highlighted with setLongClickedItemPos while the popup is open;
            // onDismiss resets it to -1 and rebinds the row.
            if (nameArr != null) {
                msgCardAdapter.setLongClickedItemPos(position + msgCardAdapter.getHeaderLayoutCount());
                msgCardAdapter.notifyItemChanged(position + msgCardAdapter.getHeaderLayoutCount());
                PopupMenuHelper.showMenu(nameArr, idArr, view, new PopupMenuHelper.OnMenuActionListener() {
                    @Override
                    public void onMenuClicked(String menuName, int id) {
                        if (id == ID_DESTRUCT) {
                            // After the server accepts the recall, a local notice is built with
                            // this account and the current time. A successful MessageRecallEvent
                            // is then posted, and the recall handler above swaps the row's
                            // content. Errors are ignored.
                            RongIMClient.getInstance().recallMessage(item.getMsg().getMessage(), "", new RongIMClient.ResultCallback<RecallNotificationMessage>() {
                                @Override
                                public void onSuccess(RecallNotificationMessage recallNotificationMessage) {
                                    RecallNotificationMessage recallContent = new RecallNotificationMessage(AccountManager.getAccountId(), System.currentTimeMillis(), item.getMsg().getObjectName(), false, false);
                                    Event.MessageRecallEvent recallEvent = new Event.MessageRecallEvent(item.getMsg().getMessageId(), recallContent, true);
                                    RongContext.getInstance().getEventBus().post(recallEvent);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                }
                            });
                        } else if (id == ID_COPY) {
                            // Copy is only on text menus, so the content can be cast to
                            // TextMessage.
                            String content = ((TextMessage) item.getMsg().getContent()).getContent();
                            ClipboardManager mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData mClipData = ClipData.newPlainText("Label", content);
                            mClipboard.setPrimaryClip(mClipData);
                            ToastUtils.create(ChatMainActivity.this, "复制成功").show();
                        } else if (id == ID_DEL) {
                            // Deletes from storage by id, then removes the row at the long-pressed
                            // data position only after success; a failure shows a toast.
                            int[] ids = new int[1];
                            ids[0] = (int) item.getMsg().getMessageId();
                            RongIMClient.getInstance().deleteMessages(ids, new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    msgCardAdapter.remove(position);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    ToastUtils.create(ChatMainActivity.this, "删除失败").show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onDismiss() {
                        msgCardAdapter.setLongClickedItemPos(-1);
                        msgCardAdapter.notifyItemChanged(position + msgCardAdapter.getHeaderLayoutCount());
                    }
                });
            }
            return true;
        }
        return false;
    }

    public void getHistoryMessage(final Conversation.ConversationType type, final String targetId, final int latestMessageId, final int count, final LoadMessageDirection direction, final IHistoryDataResultCallback<List<Message>> callback) {

        // UP asks Rong for count messages older than latestMessageId. Errors are passed to the
        // callback as null, so onResult is the only path a caller sees.
        if (direction == LoadMessageDirection.UP) {
            RongIMClient.getInstance().getHistoryMessages(type, targetId, latestMessageId, count, new RongIMClient.ResultCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {
                    if (callback != null) {
                        callback.onResult(messages);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    RLog.e("ConversationFragment", "getHistoryMessages " + e);
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            });
        } else {
            // DOWN loads around indexMessageTime: 10 messages after that time, and 10 before only
            // when the list is empty and no index time was given, otherwise 0. The index time is
            // reset to 0 after either outcome, so it applies to one load only.
            int viewCount = 0;//展示10条数据
            if (msgCardAdapter.getData().size() <= 0 && indexMessageTime == 0) {
                viewCount = 10;
            }

            RongIMClient.getInstance().getHistoryMessages(type, targetId, indexMessageTime,viewCount, 10, new RongIMClient.ResultCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {
                    if (callback != null) {
                        callback.onResult(messages);
                    }
                    indexMessageTime = 0;
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    RLog.e("ConversationFragment", "getHistoryMessages " + e);
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    indexMessageTime = 0;
                }
            });
        }
    }

    protected enum LoadMessageDirection {
        DOWN,
        UP
    }

    private boolean isActivityExist() {
        boolean isActivityExist = true;
        if (this.isFinishing()) {
            isActivityExist = false;
        }

        return isActivityExist;
    }

    private void selectMenu(int position) {
        extension.selectMenu(position);
    }

    @Override
    public void onTxtMessageSend(String content) {
        // Text always goes out as a PRIVATE message to the peer; the list scrolls to the bottom on
        // both success and error.
        TextMessage textMessage = TextMessage.obtain(content);
        Message message = Message.obtain(mTargetId, Conversation.ConversationType.PRIVATE, textMessage);
        MessageSender.sendMessage(mTargetId, message, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                scrollToBottom();
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                scrollToBottom();
            }
        });
    }

    @Override
    public void onSendVoiceMsg(int seconds, String audoPath) {
        File file = new File(audoPath);
        if (file.exists()) {
            // The length arrives in milliseconds. Under 300 ms shows a "hold to record" hint and
            // sends nothing. Otherwise it is turned into whole seconds with a floor of 1, e.g. 800
            // ms gives 1 and 4500 ms gives 4. A missing file is ignored silently.
            if (seconds < 300) {
                ToastUtils.create(this, "长按说话，录制语音").show();
                return;
            }
            seconds = seconds / 1000;
            if (seconds < 1) {
                seconds = 1;
            }
            VoiceMessage voiceMessage = VoiceMessage.obtain(Uri.fromFile(file), seconds);
            Message message = Message.obtain(mTargetId, Conversation.ConversationType.PRIVATE, voiceMessage);
            MessageSender.sendMessage(mTargetId, message, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {
                }

                @Override
                public void onSuccess(Message message) {

                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }

    @Override
    public void onSendVideoMsg(String videoPath, boolean oldVideo) {
        // The oldVideo flag does not change anything; every recorded video goes through sendVideo.
        sendVideo(videoPath);
    }

    @Override
    public void onShowRtcMenu() {
        // The sheet is created once per activity. Showing a fragment that is already added throws
        // IllegalStateException, so it is removed first.
        if (audioVideoMenuFragment == null) {
            audioVideoMenuFragment = VelrorixVideoAudioBottomSheetFragment.newInstance(mTargetId);
        }
        //移除fragment
        if (audioVideoMenuFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(audioVideoMenuFragment).commit();
        }
        audioVideoMenuFragment.show(getSupportFragmentManager(), "video_audio_menu");
    }

    @Override
    public void openCameraActivity() {
        startActivity(CameraRecordActivity.buildIntent(this, mTargetId));
        overridePendingTransition(R.anim.bottom_in, R.anim.anim_no);
    }

    @Override
    public void onScrollToBottom() {
        scrollToBottom();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On the back key's ACTION_UP while the extension panel is visible, the menu selection is
        // cleared with -1 and the panel and keyboard are hidden. The key is consumed, so back does
        // not leave the screen.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK && extension.getPanelLinearLayout().getVisibility() == View.VISIBLE) {
            selectMenu(-1);
            KPSwitchConflictUtil.hidePanelAndKeyboard(extension.getPanelLinearLayout());
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    //media 返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results from the Matisse picker started by the extension go to sendMedia; a cancelled
        // pick is ignored.
        if (requestCode == VelrorixNewExtension.REQUEST_CODE_CHOOSE_PIC && resultCode == Activity.RESULT_OK) {
            List<Uri> selectedUri = Matisse.obtainResult(intent);
            sendMedia(selectedUri);
        }
    }

    private void sendMedia(final List<Uri> selectedUri) {
        // All decoding, scaling and compression runs on the common executor, away from the UI
        // thread, and each selected URI is sent as its own message.
        ExecutorHolder.getCommonExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int maxSize = DensityUtils.dp2px(ChatMainActivity.this, 240f);
                for (int i = 0; i < selectedUri.size(); i++) {
                    String path = FilePathUtils.getPath(ChatMainActivity.this, selectedUri.get(i));
                    // 处理视频
                    if (StorageUtils.isMp4File(path)) {
                        FileMessage fileMessage = FileMessage.obtain(Uri.fromFile(new File(path)));
                        fileMessage.setType("sight");
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                        String cacheImagePath = FileUtils.getCacheDirsPath(AppContextHolder.getContext(), "pics") + File.separator + System.currentTimeMillis() + ".jpg";
                        String imageBase64Str = "";
                        Bitmap compressBitmap = ImageUtils.compressToSize(bitmap, 1024 * 100L, true);
                        ImageUtils.saveBitmapToPath(compressBitmap, cacheImagePath, Bitmap.CompressFormat.JPEG, true);
                        try {
                            imageBase64Str = Base64FileUtils.compressToBase64(new File(cacheImagePath), 100);
                            if (compressBitmap != null && !compressBitmap.isRecycled()) {
                                compressBitmap.recycle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        VelroRixMessageThumbnailExtra extra = new VelroRixMessageThumbnailExtra();
                        extra.setImageBase64Str(imageBase64Str);
                        fileMessage.setExtra(JsonUtils.toJson(extra));
                        Message message = Message.obtain(mTargetId, Conversation.ConversationType.PRIVATE, fileMessage);
                        MessageSender.sendMedia(mTargetId, message, new IRongCallback.ISendMediaMessageCallback() {
                            @Override
                            public void onAttached(Message message) {

                            }

                            @Override
                            public void onSuccess(Message message) {

                            }

                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                            }

                            @Override
                            public void onProgress(Message message, int i) {

                            }

                            @Override
                            public void onCanceled(Message message) {

                            }
                        });
                    } else {
                        try {
                            ImageMessage imageMessage = null;
                            if (!ImageUtils.isGifFile(path)) {
                                Bitmap bitmap = ImageUtils.decodeFile(path);
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                // The longer side is scaled to fit maxSize (240dp in pixels) while
                                // keeping the aspect ratio. For example, with maxSize 720, a
                                // 4000×3000 picture becomes 720×540; pictures already within
                                // bounds keep their size.
                                if (width > height) {
                                    if (width > maxSize) {
                                        height = (int) (height * maxSize * 1.0 / width);
                                        width = maxSize;
                                    }
                                } else {
                                    if (height > maxSize) {
                                        width = (int) (width * maxSize * 1.0 / height);
                                        height = maxSize;
                                    }
                                }
                                Bitmap scaledBitmap = ImageUtils.scaleBitmap(bitmap, width, height);
                                // Only a file name; below it is joined with the pics cache
                                // directory to find the file that was saved.
                                String cacheImagePath = System.currentTimeMillis() + "_tempFile.jpg";
                                Base64FileUtils.saveBitmapToPics(scaledBitmap, cacheImagePath);
                                String resultPath = FileUtils.getCacheDirsPath(AppContextHolder.getContext(), "pics") + File.separator + cacheImagePath;
                                // Luban compresses the scaled copy into the pics cache, leaving
                                // files under 100 KB as they are. If it wrote a different file,
                                // the intermediate copy is deleted.
                                List<File> resultFiles = Luban.with(ChatMainActivity.this)
                                        .load(resultPath)
                                        .ignoreBy(100)
                                        .setTargetDir(FileUtils.getCacheDirsPath(AppContextHolder.getContext(), "pics"))
                                        .get();
                                if (null != resultFiles && resultFiles.size() > 0) {
                                    File oldFile = new File(resultPath);
                                    if (!resultFiles.get(0).getAbsolutePath().equals(resultPath) && oldFile.exists()) {
                                        oldFile.delete();
                                    }
                                    String imageBase64Str = "";
                                    try {
                                        // A quality-20 base64 copy of the compressed file becomes
                                        // the thumbnail extra. If encoding fails, the extra keeps
                                        // an empty string.
                                        imageBase64Str = Base64FileUtils.compressToBase64(resultFiles.get(0), 20);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    VelroRixMessageThumbnailExtra extra = new VelroRixMessageThumbnailExtra();
                                    extra.setImageBase64Str(imageBase64Str);
                                    // The compressed file serves as the thumbnail URI and the
                                    // original path as the local URI, with the full-image flag on.
                                    imageMessage = ImageMessage.obtain(Uri.parse("file://" + resultFiles.get(0).getAbsolutePath()), Uri.parse("file://" + path), true);
                                    imageMessage.setExtra(JsonUtils.toJson(extra));
                                }
                            } else {
                                // GIFs skip scaling so animation is kept: both URIs point at the
                                // original file and the extra is the marker "GIF".
                                imageMessage = ImageMessage.obtain(Uri.parse("file://" + path), Uri.parse("file://" + path), true);
                                imageMessage.setExtra("GIF");
                            }

                            MessageSender.sendImage(Conversation.ConversationType.PRIVATE, mTargetId, imageMessage, new RongIMClient.SendImageMessageCallback() {
                                @Override
                                public void onAttached(Message message) {

                                }

                                @Override
                                public void onSuccess(Message message) {

                                }

                                @Override
                                public void onProgress(Message message, int i) {

                                }

                                @Override
                                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                    System.out.println("========");
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();

                        }
                    }

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started with argument 1 and this screen
        // is finished explicitly.
        super.onBackPressed();
        MainActivity.start(this, 1);
        finish();
    }

    private void sendVideo(String videoPath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
        // Loading is shown at once. delay uses RxJava's computation scheduler, so one second later
        // the thumbnail work in map runs there; the result is sent on the main thread after
        // loading is hidden.
        Observable.just(videoPath)
                .subscribeOn(Schedulers.io())
                .delay(1, TimeUnit.SECONDS)
                .map(new Function<String, Message>() {
                    @Override
                    public Message apply(String path) throws Exception {

                        FileMessage fileMessage = FileMessage.obtain(Uri.fromFile(new File(path)));
                        // Recorded videos use type "circle_sight", unlike picked MP4s, which use
                        // "sight". The thumbnail extra is built the same way.
                        fileMessage.setType("circle_sight");
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                        String cacheImagePath = FileUtils.getCacheDirsPath(AppContextHolder.getContext(), "pics") + File.separator + System.currentTimeMillis() + ".jpg";
                        String imageBase64Str = "";
                        Bitmap compressBitmap = ImageUtils.compressToSize(bitmap, 1024 * 100L, true);
                        ImageUtils.saveBitmapToPath(compressBitmap, cacheImagePath, Bitmap.CompressFormat.JPEG, true);
                        try {
                            imageBase64Str = Base64FileUtils.compressToBase64(new File(cacheImagePath), 100);
                            if (compressBitmap != null && !compressBitmap.isRecycled()) {
                                compressBitmap.recycle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        VelroRixMessageThumbnailExtra extra = new VelroRixMessageThumbnailExtra();
                        extra.setImageBase64Str(imageBase64Str);
                        fileMessage.setExtra(JsonUtils.toJson(extra));

                        return Message.obtain(mTargetId, Conversation.ConversationType.PRIVATE, fileMessage);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Message>() {
                    @Override
                    public void accept(Message message) throws Exception {
                        hideUncancelableLoading();
                        MessageSender.sendMedia(mTargetId, message, new IRongCallback.ISendMediaMessageCallback() {
                            @Override
                            public void onAttached(Message message) {

                            }

                            @Override
                            public void onSuccess(Message message) {

                            }

                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                            }

                            @Override
                            public void onProgress(Message message, int i) {

                            }

                            @Override
                            public void onCanceled(Message message) {

                            }
                        });

                    }
                });
    }


    private void initUserStatusEvent() {
        // interval emits at once and then every six seconds on RxJava's computation scheduler, so
        // the first online ping goes out on resume. Each tick sends an online notice for the peer.
        sendUserEnterStatusLooper = Observable
                .interval(0, 6, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        MessageSender.notifyOnline(mTargetId);
                    }
                });
    }

    private void stopUserStatusEvent() {
        if (sendUserEnterStatusLooper != null && !sendUserEnterStatusLooper.isDisposed()) {
            sendUserEnterStatusLooper.dispose();
            sendUserEnterStatusLooper = null;
        }
        // The offline notice is sent on every pause, even when no ping loop was running.
        MessageSender.notifyOffline(mTargetId);
    }

    private ImageView userAvatar;


    public void showUserIcon() {
        // Each call refreshes lastCheckTime, so repeated presence or typing signals keep the badge
        // visible.
        lastCheckTime = System.currentTimeMillis();
        if (userInfoContainer.getVisibility() == View.GONE) {

            // When hidden, the avatar is loaded with rounded corners and the badge enters with a
            // rotation from -60° over 250 ms, plus a fade-in and a slide up of 200 px, each over
            // 150 ms.
            ImageLoaderProxy.getInstance().loadRoundedImage(this, userModel.getAvatar(), userAvatar, R.mipmap.avatar_default, DensityUtils.dp2px(this, 18f));
            userInfoContainer.setVisibility(View.VISIBLE);
            AnimationSet animationSet = new AnimationSet(true);
            Animation rotateAnim = new RotateAnimation(-60f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setDuration(250);
            Animation alphaAnim = new AlphaAnimation(0, 1);
            alphaAnim.setDuration(150);
            Animation translateAnim = new TranslateAnimation(0, 0, 200, 0);
            translateAnim.setDuration(150);
            animationSet.addAnimation(alphaAnim);
            animationSet.addAnimation(rotateAnim);
            animationSet.addAnimation(translateAnim);
            animationSet.setInterpolator(new LinearInterpolator());
            animationSet.setFillAfter(true);
            userInfoContainer.startAnimation(animationSet);
            // A ten-second checker hides the badge once more than 10000 ms have passed since the
            // last showUserIcon call. For example, a badge last refreshed at T is hidden at the
            // first tick after T+10 s, which can be nearly 20 s later.
            if (checkUserStatusInterval == null) {
                checkUserStatusInterval =
                        Observable
                                .interval(0, 10, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.computation())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        if (System.currentTimeMillis() - lastCheckTime > 10000) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideUserIcon();
                                                }
                                            });

                                        }
                                    }
                                });
            }
        }
    }

    public void hideUserIcon() {
        // Runs the reverse animation only when the badge is visible. The typing animation stops as
        // soon as it starts.
        if (userInfoContainer.getVisibility() == View.VISIBLE) {
            try {
                ImageLoaderProxy.getInstance().loadRoundedImage(AppContextHolder.getContext(), userModel.getAvatar(), userAvatar,
                        R.mipmap.avatar_default, DensityUtils.dp2px(this, 18f));
            }catch (Exception e){
                e.printStackTrace();
            }

            AnimationSet animationSet = new AnimationSet(true);
            Animation rotateAnim = new RotateAnimation(0, -60f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setDuration(250);
            Animation alphaAnim = new AlphaAnimation(1, 0);
            alphaAnim.setDuration(150);
            Animation translateAnim = new TranslateAnimation(0, 0, 0, 200);
            translateAnim.setDuration(150);
            animationSet.addAnimation(alphaAnim);
            animationSet.addAnimation(rotateAnim);
            animationSet.addAnimation(translateAnim);
            animationSet.setInterpolator(new LinearInterpolator());
            animationSet.setFillAfter(true);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    stopInputingAnim();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The badge becomes GONE only when the exit animation ends. The checker is
                    // then disposed and nulled so the next showUserIcon starts a fresh one.
                    userInfoContainer.setVisibility(View.GONE);
                    if (checkUserStatusInterval != null && !checkUserStatusInterval.isDisposed()) {
                        checkUserStatusInterval.dispose();
                        checkUserStatusInterval = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            userInfoContainer.startAnimation(animationSet);
        }
    }


    /**
     * Started by showUserIcon and disposed when the badge hides or the activity is destroyed;
     * lastCheckTime holds the last show time in milliseconds.
     */
    private Disposable checkUserStatusInterval;
    private long lastCheckTime = 0;

    public void stopInputingAnim() {
        inputingStatusWidget.setVisibility(View.GONE);
        if (inputingStatusWidget != null) {
            inputingStatusWidget.stopAnim();
        }
    }

    public void startInputingAnim() {
        inputingStatusWidget.setVisibility(View.VISIBLE);
        // When the avatar view is GONE, the badge is shown first and the typing animation starts
        // 150 ms later, matching the entry fade and slide. The one-shot subscription disposes
        // itself after firing.
        if (userAvatar.getVisibility() == View.GONE) {
            showUserIcon();
            Observable
                    .just(1)
                    .delay(150, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        private Disposable disposable;

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(Integer integer) {
                            if (inputingStatusWidget != null) {
                                inputingStatusWidget.startAnim();
                            }
                            disposable.dispose();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else if (inputingStatusWidget != null) {
            inputingStatusWidget.startAnim();
        }
    }


    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        int firstVisibleItem;
        int lastVisibleItem;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

            // When a video with play tag "VideoProvider" is playing and its position leaves the
            // visible range, all videos are released and the list is redrawn. This is skipped when
            // backFromWindowFull returns true.
            if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                //如果滑动的是播放的list
                int position = GSYVideoManager.instance().getPlayPosition();
                if (GSYVideoManager.instance().getPlayTag().equals("VideoProvider")) {
                    if (
                            (position < firstVisibleItem || position > lastVisibleItem)) {
                        if (!GSYVideoManager.backFromWindowFull(ChatMainActivity.this)) {
                            GSYVideoManager.releaseAllVideos();
                            msgCardAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

}
