/*
 * Sets up app-wide services at startup. Attach time installs multidex and a context holder;
 * onCreate then sets up the database, the video player, startup task lists and the device id, plus
 * crash reporting and foreground tracking in the main process only. It configures push channels
 * and RongIM, connects with the stored token when logged in, and follows login and logout
 * broadcasts. Incoming IM messages update typing and status maps in UserStatusManager and trigger
 * friend-request counts, friend syncs or notification refreshes. An incorrect token leads to a
 * refresh on an IO thread and a reconnect on the main thread.
 */
package xyz.velrorix.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.velrorix.lib.toast.ToastUtils;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.CommandMessage;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import xyz.velrorix.android.api.Response;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.EnterExitMessage;
import xyz.velrorix.android.bean.SystemNotificationMsg;
import xyz.velrorix.android.broadcast.AccountStateReceiver;
import xyz.velrorix.android.custom.msg.VelrorixMentionMessage;
import xyz.velrorix.android.lifecycle.LifecycleHelper;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.manager.FriendDataSource;
import xyz.velrorix.android.manager.GlobalDataMananger;
import xyz.velrorix.android.network.SilentBizCallback;
import xyz.velrorix.android.notify.MessageCountManager;
import xyz.velrorix.android.service.VelroRixUserService;
import xyz.velrorix.android.service.response.account.RongTokenRefreshResponse;
import xyz.velrorix.android.startup.StartupTasks;
import xyz.velrorix.android.startup.TaskDispatcher;
import xyz.velrorix.android.ui.SplashActivity;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.AppStateMonitor;
import xyz.velrorix.android.util2.JsonUtils;
import xyz.velrorix.android.util2.LogUtils;
import xyz.velrorix.android.util2.StorageManager;
import xyz.velrorix.android.util2.UserStatusManager;

public class VelroRixApplication extends MultiDexApplication {

    /**
     * Set in the constructor by comparing loopers. The main-process block in onCreate instead uses
     * a local of the same name, computed from the process name.
     */
    private boolean isMainProcess;

    public VelroRixApplication() {
        isMainProcess = Looper.getMainLooper() == Looper.myLooper();
    }

    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs first so classes from secondary dex files can load.
        // AppContextHolder receives both the application and the base context.
        MultiDex.install(this);
        AppContextHolder.init(this, base);
    }

    @Override public void onCreate() {
        super.onCreate();
        PlayerFactory.setPlayManager(SystemPlayerManager.class);
        FlowManager.init(this);
        // The name comes from /proc/<pid>/cmdline. It equals the package name only in the main
        // process; a secondary process named like "package:push" fails the check.
        String currentProcess = readProcessCmdline(android.os.Process.myPid());
        String packageName = getApplicationContext().getPackageName();
        boolean isMainProcess = packageName.equals(currentProcess);
        LogUtils.setLoggingEnabled(false);
        // INIT_TASKS finish before onCreate continues, while USER_TASKS run asynchronously with no
        // callback, so later lines cannot assume those tasks are done.
        TaskDispatcher.getInstance().runTasksSync(StartupTasks.INIT_TASKS);
        TaskDispatcher.getInstance().runTasksAsyncWithoutCallback(StartupTasks.USER_TASKS);
        GlobalDataMananger.initDeviceId();
        if (isMainProcess) {
            CrashReport.initCrashReport(getApplicationContext(), "", false);
            LifecycleHelper.register(this);
            AppStateMonitor.init();
            AppStateMonitor.getInstance().setLaunchActivity(SplashActivity.class);
            // Every foreground or background change refreshes the notification count.
            AppStateMonitor.getInstance().addListener(new AppStateMonitor.StateListener() {
                @Override public void onStateChanged(boolean isForeground) {
                    AccountManager.refreshNotificationCount();
                }
            });
        }
        disableHiddenApiWarning();

        // getAppContext returns null until this assignment runs.
        appContext = this;
        // Per-vendor push channels are configured from string resources, and two more are switched
        // on with true. This happens before RongIM.init.
        RongPushClient.setPushConfig(new PushConfig.Builder().enableMiPush(
            getResources().getString(R.string.xiaomi_app_id),
            getResources().getString(R.string.xiaomi_app_key)).enableMeiZuPush(
            getResources().getString(R.string.flyme_app_id),
            getResources().getString(R.string.flyme_app_key)).enableOppoPush(
            getResources().getString(R.string.oppo_app_key),
            getResources().getString(R.string.oppo_app_secret)).enableVivoPush(true).enableHWPush(true).build());
        RongIM.init(this);
        // The custom mention message type is registered after init so it can be sent and received.
        RongIM.registerMessageType(VelrorixMentionMessage.class);
        // Connects at startup only for a stored login; later logins connect through the onLogin
        // broadcast below.
        if (AccountManager.isLogin()) {
            String rongToken = AccountManager.getRongTokenSync();
            connectRongIM(rongToken);
        }
        new AccountStateReceiver() {
            @Override public void onLogin() {
                String rongToken = AccountManager.getRongTokenSync();
                connectRongIM(rongToken);
                FriendDataSource.syncFriends();
            }

            @Override public void onLogout() {
                // On logout, local account data and the friend cache are cleared before RongIM
                // logs out.
                AccountManager.logout();
                FriendDataSource.clean();
                RongIM.getInstance().logout();
            }
        }.register(this);
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            /**
             * 收到消息的处理。
             *
             * @param message 收到的消息实体。
             * @param left 剩余未拉取消息数目。
             * @return 收到消息是否处理完成，true 表示自己处理完毕，不再交其他 Listener 处理，false 表示交给其他 Listener 处理。
             */
            @Override public boolean onReceived(Message message, int left) {
                // Contact notifications fall through to false. Command messages update status and
                // are posted on the event bus. SYSTEM-conversation information notifications are
                // consumed with true. Everything else returns false for other listeners.
                MessageContent content = message.getContent();
                if (content instanceof ContactNotificationMessage) {
                    // 联系人通知不在这里处理
                } else if (content instanceof CommandMessage) {
                    EnterExitMessage enterExitMessage = new EnterExitMessage();
                    enterExitMessage.setMsg(message);
                    // The command name decides whether the sender is marked with status 1 in
                    // UserStatusManager.statusMap or removed from it.
                    String name = ((CommandMessage) content).getName();
                    if ("".equals(name)) {
                        UserStatusManager.statusMap.put(message.getSenderUserId(), 1);
                    } else {
                        UserStatusManager.statusMap.remove(message.getSenderUserId());
                    }
                    EventBus.getDefault().post(enterExitMessage);
                } else {
                    if (message.getConversationType() == Conversation.ConversationType.SYSTEM
                        && message.getContent() instanceof InformationNotificationMessage) {
                        // The notification's extra is JSON that is parsed into
                        // SystemNotificationMsg to pick the action.
                        String jsonStr =
                            ((InformationNotificationMessage) message.getContent()).getExtra();
                        SystemNotificationMsg systemNotificationMsg =
                            JsonUtils.fromJson(jsonStr, SystemNotificationMsg.class);
                        // Friend requests increase the request count; refresh and approval notices
                        // resync friends; event, feed, mention and visitor notices refresh the
                        // notification count.
                        if (systemNotificationMsg.isNewFriendsRequest()) {
                            MessageCountManager.INSTANCE.addNewFriendsRqCount();
                        } else if (systemNotificationMsg.isFriendsRefreshRequest()
                            || systemNotificationMsg.isFriendRqApproved()) {
                            FriendDataSource.syncFriends();
                        } else if (systemNotificationMsg.isNewEvent()
                            || systemNotificationMsg.isNewFollowedFeed()
                            || systemNotificationMsg.isNewMentionedFeeds()
                            || systemNotificationMsg.isNewVisitorLogs()) {
                            AccountManager.refreshNotificationCount();
                        }
                        // True is returned for every such system notification, even one matching
                        // no branch, so no later listener sees it.
                        return true;
                    }
                }

                return false;
            }
        });
        RongIMClient.setTypingStatusListener(new RongIMClient.TypingStatusListener() {
            //正在输入状态监听器。
            @Override
            public void onTypingStatusChanged(Conversation.ConversationType type,
                String targetId, Collection<TypingStatus> typingStatusSet) {
                //只处理单聊的输入状态
                if (type.getValue() != Conversation.ConversationType.PRIVATE.getValue()) {
                    // Only one-to-one chats are handled; group typing events are ignored.
                    return;
                }
                // An empty set means typing stopped, so both the typing flag and the status entry
                // are cleared. Otherwise any entry of type "typing" sets both flags.
                if (typingStatusSet.size() == 0) {
                    UserStatusManager.clearTyping(targetId);
                    UserStatusManager.statusMap.remove(targetId);
                } else {
                    for (TypingStatus typingStatus : typingStatusSet) {
                        if ("typing".equals(typingStatus.getTypingContentType())) {
                            UserStatusManager.setTyping(targetId);
                            UserStatusManager.statusMap.put(targetId, 1);
                        }
                    }
                }
            }
        });
        initToastStyle();
        // Storage directories are created under the "velrorix" name.
        StorageManager.INSTANCE.initDirs("velrorix", this);
    }

    private void initToastStyle() {
        ToastUtils.Builder.getInstance()
            .setBackgroundColor(getResources().getColor(R.color.color_white))
            .show();
    }

    private void connectRongIM(String token) {

        String packageName = getApplicationInfo().packageName;
        String curProcessName = getCurrentProcessName(getApplicationContext());
        // Connects only in the package's main process. Here the process name comes from
        // ActivityManager, unlike the /proc read in onCreate.
        if (packageName.equals(curProcessName)) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override public void onSuccess(String s) {
                    onConnected(s);
                }

                public void onConnected(String s) {
                    // On success it sends the local "action_rong_connected" broadcast, then
                    // reports the last login with the device id through a silent callback.
                    Log.d("LoginActivity", "--onSuccess" + s);
                    Intent intent = new Intent();
                    intent.setAction("action_rong_connected");
                    LocalBroadcastManager.getInstance(VelroRixApplication.this).sendBroadcast(intent);
                    VelroRixUserService service =
                        ServiceFactory.create(VelroRixUserService.class);
                    service.doRequestLastLoginRecord(GlobalDataMananger.getDeviceId()).enqueue(new SilentBizCallback<>());
                }

                @Override
                public void onTokenIncorrect() {
                    // The emitted 1 is only a trigger. subscribeOn(io) moves the blocking
                    // execute() off the main thread, and observeOn brings the result back to it.
                    Observable.just(1).subscribeOn(Schedulers.io()).map(new Function<Integer, String>() {

                        @Override public String apply(Integer integer) throws Exception {
                            return refreshToken(integer);
                        }

                        public String refreshToken(Integer integer) throws Exception {
                            VelroRixUserService service =
                                ServiceFactory.create(VelroRixUserService.class);
                            Response<RongTokenRefreshResponse> response = service.refreshRongToken().execute();
                            String newToken = null;
                            // newToken stays null if the call failed or the body is null; it is
                            // stored only when a body is present. RxJava 2 rejects null from map,
                            // so a failed refresh goes to the empty onError and no reconnect
                            // happens.
                            if (response.isSuccessful()) {
                                RongTokenRefreshResponse tokenRefreshResponse = response.body();
                                if (tokenRefreshResponse != null) {
                                    newToken = tokenRefreshResponse.getData();
                                    AccountManager.updateRongToken(newToken);
                                }
                            }
                            return newToken;
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                        @Override public void onSubscribe(Disposable d) {

                        }

                        @Override public void onNext(String s) {
                            // Reconnecting calls connectRongIM again, so another incorrect token
                            // starts a new refresh.
                            reconnect(s);
                        }

                        public void reconnect(String s) {
                            connectRongIM(s);
                        }

                        @Override public void onError(Throwable e) {

                        }

                        @Override public void onComplete() {

                        }
                    });
                }

                @Override public void onError(RongIMClient.ErrorCode errorCode) {
                    // Other connection errors only show a toast; errorCode is not examined.
                    ToastUtils.makeText(VelroRixApplication.this, "").show();
                }
            });
        }
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the name of the running process whose pid matches this one, or null when none is
        // listed.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Each reflective step has its own try, so when a class or member is missing on a platform
     * version, the failure is printed and the other step still runs.
     */
    private void disableHiddenApiWarning() {
        try {
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor =
                cls.getDeclaredConstructor(new Class[] { String.class });
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown =
                cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Setting mHiddenApiWarningShown on the current ActivityThread marks the hidden-API
            // warning as already shown.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readProcessCmdline(int pid) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/" + "cmdline"));
            String line = reader.readLine();
            // cmdline arguments are NUL-separated, and trim() strips characters up to U+0020, NUL
            // included. So "xyz.velrorix.android\0" becomes the bare package name and can equal
            // getPackageName(). Any read failure returns null, and the reader is always closed in
            // finally.
            return !TextUtils.isEmpty(line) ? line.trim() : line;
        } catch (Throwable err) {
            err.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }
    }

    private static Context appContext;
}
