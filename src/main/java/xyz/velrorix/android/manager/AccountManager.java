/*
 * Keeps the signed-in user's profile, token and per-account counters in static fields and MMKV
 * stores. It reads the saved profile and token once at class load and writes through to storage on
 * every update. Login state combines the in-memory token with an absolute expiry time saved beside
 * it, and renewal is signalled once that expiry is two days away. Notification counts, the
 * friend-sync time and single-slot comment drafts share the account store, so logout's clearAll
 * wipes them with the credentials, while the invite code in the global store survives.
 */
package xyz.velrorix.android.manager;

import com.tencent.mmkv.MMKV;

import java.io.IOException;

import xyz.velrorix.android.api.Response;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.AccountBean;
import xyz.velrorix.android.bean.NotificationCount;
import xyz.velrorix.android.bean.UserTokenBean;
import xyz.velrorix.android.broadcast.VelrorixNotificationCountReceiver;
import xyz.velrorix.android.network.SilentBizCallback;
import xyz.velrorix.android.service.VelroRixUserService;
import xyz.velrorix.android.service.HeyNowFeedService;
import xyz.velrorix.android.service.IGsonBean;
import xyz.velrorix.android.service.response.NotificationCountResponse;
import xyz.velrorix.android.service.response.account.RongTokenRefreshResponse;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.JsonUtils;
import xyz.velrorix.android.util2.MmkvStoreFactory;
import xyz.velrorix.android.util2.StringUtils;

/**
 * 用户管理器
 */
public class AccountManager implements IGsonBean {
  /**
   * Loaded from the "account_detail" JSON once when the class initializes; after that only
   * updateAccount and logout in this class change it.
   */
  private static AccountBean accountBean = _getAccount();
  /**
   * Loaded the same way from "account_token"; the expiry lives under a separate key that is read
   * fresh on every check.
   */
  private static UserTokenBean tokenBean = _getUserToken();

  /**
   * Needs a token with an access token and an unexpired stored expiry. The expiry is read from
   * storage on each call, so an expired token makes this false even though tokenBean is never
   * cleared.
   */
  public static boolean isLogin() {
    return tokenBean != null && tokenBean.getAccessToken() != null && !isUserTokenExpire();
  }

  public static AccountBean getAccount() {
    return accountBean;
  }

  public static String getAccountId() {
    return accountBean != null ? accountBean.getUserId() : null;
  }

  public static String getAccountNickName() {
    return accountBean != null ? accountBean.getNickname() : null;
  }

  private static AccountBean _getAccount() {
    MMKV kv = MmkvStoreFactory.getAccountStore();
    String jsonStr = kv.getString("account_detail", "");
    return JsonUtils.fromJson(jsonStr, AccountBean.class);
  }

  /**
   * Persists the account as JSON before swapping the in-memory reference; the rong-token and
   * background setters mutate the current bean and route through here to save it.
   */
  public static void updateAccount(AccountBean account) {
    MmkvStoreFactory.getAccountStore().putString(
        "account_detail",
        JsonUtils.toJson(account)
    );
    AccountManager.accountBean = account;
  }

  /**
   * clearAll empties the whole account store, including the token expiry, counts, drafts and
   * friend sync time; the invite code in the global store is kept.
   */
  public static void logout() {
    MmkvStoreFactory.getAccountStore().clearAll();
    tokenBean = null;
    accountBean = null;
  }

  /**
   * A missing account and an empty gender both count as incomplete profile info.
   */
  public static boolean isUnCompleteInfo() {
    return accountBean == null || StringUtils.isEmpty(accountBean.getGender());
  }

  public static String getAccessToken() {
    return tokenBean != null ? tokenBean.getAccessToken() : null;
  }

  /**
   * A null token is ignored and the previous token stays. Expiry is stored as an absolute time,
   * with expiresIn in seconds: expiresIn 7200 at time T stores T + 7,200,000 ms.
   */
  public static void updateUserToken(UserTokenBean token) {
    if (token != null) {
      MMKV kv = MmkvStoreFactory.getAccountStore();
      kv.putString("account_token", JsonUtils.toJson(token));
      AccountManager.tokenBean = token;
      Long expireInDateTimeStamp = System.currentTimeMillis() + token.getExpiresIn() * 1000;
      kv.putLong(
          "expire_in_date_time_stamp",
          expireInDateTimeStamp
      );
    }
  }

  /**
   * True when logged in and the stored expiry is at most 1000*60*60*24*2 = 172,800,000 ms (two
   * days) away. Example: an expiry 36 h away leaves 129,600,000 ms, under the limit, so true; one
   * 3 days away gives false.
   */
  public static boolean willRefreshToken() {
    return isLogin() && MmkvStoreFactory.getAccountStore().getLong(
        "expire_in_date_time_stamp",
        System.currentTimeMillis()
    ) - System.currentTimeMillis() <= (1000 * 60 * 60 * 24 * 2);
  }

  /**
   * A missing key falls back to the current time, so a token without a stored expiry never reads
   * as valid into the future.
   */
  private static boolean isUserTokenExpire() {
    return MmkvStoreFactory.getAccountStore().getLong(
        "expire_in_date_time_stamp",
        System.currentTimeMillis()
    ) < System.currentTimeMillis();
  }

  public static String getInviteCode() {
    return MmkvStoreFactory.getGlobalStore().getString(
        "user_invite_code",
        ""
    );
  }

  public static void saveInviteCode(String code) {
    MmkvStoreFactory.getGlobalStore().putString(
        "user_invite_code",
        code
    );
  }

  private static UserTokenBean _getUserToken() {
    MMKV kv = MmkvStoreFactory.getAccountStore();
    String jsonStr = kv.getString("account_token", "");
    return JsonUtils.fromJson(jsonStr, UserTokenBean.class);
  }

  /**
   * Without a loaded account a fixed fallback name is returned; with one, the bean's value is
   * returned even when it is null.
   */
  public static String getThemeName() {
    if (accountBean != null) {
      return accountBean.getThemeFileName();
    }
    return "0000";
  }

  public static String getRefreshToken() {
    return tokenBean != null ? tokenBean.getRefreshToken() : null;
  }

  public static String getRongToken() {
    return accountBean != null ? accountBean.getRongCloudToken() : null;
  }

  /**
   * Returns the cached token when present. Otherwise, and only if logged in, it makes a blocking
   * refresh request on the calling thread. A token from a successful body is returned even when no
   * account is loaded, although updateRongToken then stores nothing. Unsuccessful responses and
   * logged IOExceptions both give null.
   */
  public static String getRongTokenSync() {
    String rongToken = getRongToken();
    if (rongToken != null) {
      return rongToken;
    }

    if (isLogin()) {
      try {
        Response<RongTokenRefreshResponse> response = ServiceFactory.create(VelroRixUserService.class).refreshRongToken().execute();
        if (response.isSuccessful()) {
          if (response.body() != null) {
            String token = response.body().getData();
            updateRongToken(token);
            return token;
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Does nothing without a loaded account; otherwise it mutates the shared bean and persists it.
   */
  public static void updateRongToken(String rongToken) {
    if (accountBean != null) {
      accountBean.setRongCloudToken(rongToken);
      updateAccount(accountBean);
    }
  }

  public static void updateBgImg(String url) {
    if (accountBean != null) {
      accountBean.setBg_image_url(url);
      updateAccount(accountBean);
    }
  }

  /**
   * Fetches the four counters asynchronously. Each update* call already broadcasts, so one refresh
   * sends five broadcasts, the last after all counts are stored. A null response or null data
   * leaves the stored counts unchanged.
   */
  public static void refreshNotificationCount() {
    ServiceFactory.create(HeyNowFeedService.class).getNotificationCount().enqueue(
        AppContextHolder.getContext(),
        new SilentBizCallback<NotificationCountResponse>() {
          @Override public void onBizSuccess(NotificationCountResponse response) {
            super.onBizSuccess(response);
            if (response != null && response.getData() != null) {
              NotificationCount data = response.getData();
              updateVisitLogCount(data.getVisitor_log_counts());
              updateMomentEventCount(data.getMoment_event_counts());
              updateFllowedFeedCount(data.getFollowed_feed_counts());
              updateMentionedFeedCount(data.getMentioned_feed_counts());
              VelrorixNotificationCountReceiver.sendNotificationUpdate(AppContextHolder.getContext());
            }
          }
        }
    );
  }

  /**
   * 获取上次好友同步到本地的时间戳
   */
  public static String getLastFriendsUpdateTime() {
    return MmkvStoreFactory.getAccountStore().getString("last_update_friends_time", null);
  }

  /**
   * Stores the marker that FriendDataSource.syncFriends reads to choose an incremental fetch over
   * a full one.
   */
  public static void updateLastFriendsUpdateTime(String time) {
    MmkvStoreFactory.getAccountStore().putString("last_update_friends_time", time);
  }

  /**
   * 获取新朋友请求数
   */
  public static int getNewFriendsCount() {
    return MmkvStoreFactory.getAccountStore().getInt("new_friends_req_count", 0);
  }

  public static void updateNewFriendsCount(int count) {
    MmkvStoreFactory.getAccountStore().putInt("new_friends_req_count", count).commit();
  }

  /**
   * 更新访客日志数量
   */
  public static void updateVisitLogCount(int count) {
    // Each count setter writes first and then broadcasts, so listeners that call the matching
    // getter see the new value.
    MmkvStoreFactory.getAccountStore().putInt("key_visitor_log_count", count);
    VelrorixNotificationCountReceiver.sendNotificationUpdate(AppContextHolder.getContext());
  }

  public static int getVisitLogCount() {
    return MmkvStoreFactory.getAccountStore().getInt("key_visitor_log_count", 0);
  }

  /**
   * 更新朋友圈赞和留言数量
   */
  public static void updateMomentEventCount(int count) {
    MmkvStoreFactory.getAccountStore().putInt("key_moment_event_count", count);
    VelrorixNotificationCountReceiver.sendNotificationUpdate(AppContextHolder.getContext());
  }

  public static int getMomentEventCount() {
    return MmkvStoreFactory.getAccountStore().getInt("key_moment_event_count", 0);
  }

  /**
   * 更新@我的动态数量
   */
  public static void updateMentionedFeedCount(int count) {
    MmkvStoreFactory.getAccountStore().putInt("key_mentioned_feed_count", count);
    VelrorixNotificationCountReceiver.sendNotificationUpdate(AppContextHolder.getContext());
  }

  public static int getMentionedFeedCount() {
    return MmkvStoreFactory.getAccountStore().getInt("key_mentioned_feed_count", 0);
  }

  /**
   * 更新朋友发布的动态数量
   */
  public static void updateFllowedFeedCount(int counts) {
    MmkvStoreFactory.getAccountStore().putInt("key_followed_feed_count", counts);
    VelrorixNotificationCountReceiver.sendNotificationUpdate(AppContextHolder.getContext());
  }

  public static int getFllowedFeedCount() {
    return MmkvStoreFactory.getAccountStore().getInt("key_followed_feed_count", 0);
  }

  /**
   * Holds one detail draft at a time, encoded as momentId#$moment$#parentId#$parent$#content, with
   * an empty parentId stored as "0". Example: ("42", null, "hi") stores
   * "42#$moment$#0#$parent$#hi".
   */
  public static void saveVelrorixMomentDetailDraft(String momentId, String parentId,
      String content) {
    if (StringUtils.isEmpty(parentId)) {
      parentId = "0";
    }
    MmkvStoreFactory.getAccountStore().putString(
        "key_moment_detail_draft",
        getMomentDetailDraftConent(momentId, parentId, content)
    );
  }

  /**
   * Single slot for a moment's main comment draft, encoded as momentId#$moment$#content.
   */
  public static void saveVelrorixMomentDraft(String momentId, String content) {
    MmkvStoreFactory.getAccountStore().putString(
        "key_moment_comment_main",
        getMomentDraftConent(momentId, content)
    );
  }

  /**
   * Splits the stored value at the first occurrence of each marker and returns the content only
   * when both ids match. Example: stored "42#$moment$#0#$parent$#hi" read with ("42", "") turns
   * parentId into "0", matches, and returns "hi". Any mismatch or unparseable value overwrites the
   * slot with an empty draft for this moment under parent "0", so the earlier draft is lost.
   */
  public static String getVelrorixMomentDraft(String momentId, String parentId) {
    if (StringUtils.isEmpty(parentId)) {
      parentId = "0";
    }
    String momentDetailDraft =
        MmkvStoreFactory.getAccountStore().getString("key_moment_detail_draft", "");
    int momentIndex = momentDetailDraft.indexOf("#$moment$#");
    int parentIndex = momentDetailDraft.indexOf("#$parent$#");
    if (momentIndex > 0 && parentIndex > momentIndex) {
      String dbMoment = momentDetailDraft.substring(0, momentIndex);
      String dbParent = momentDetailDraft.substring(momentIndex + "#$moment$#".length(), parentIndex);
      if (dbMoment.equals(momentId) && dbParent.equals(parentId)) {
        // Everything after the parent marker is content, so marker text inside the draft survives.
        return momentDetailDraft.substring(parentIndex + "#$parent$#".length());
      }
      saveVelrorixMomentDetailDraft(momentId, "0", "");
      return "";
    }
    saveVelrorixMomentDetailDraft(momentId, "0", "");
    return "";
  }

  public static void clearMomentDetailDraft() {
    MmkvStoreFactory.getAccountStore().remove("key_moment_detail_draft");
  }

  /**
   * Same lookup for the main-comment slot; a different or unparseable moment id replaces the slot
   * with an empty draft for momentId and returns "".
   */
  public static String getVelrorixMomentDraft(String momentId) {
    String momentDraft =
        MmkvStoreFactory.getAccountStore().getString("key_moment_comment_main", "");
    int momentIndex = momentDraft.indexOf("#$moment$#");
    if (momentIndex > 0) {
      String dbMoment = momentDraft.substring(0, momentIndex);
      if (dbMoment.equals(momentId)) {
        return momentDraft.substring(momentIndex + "#$moment$#".length());
      }
    }
    saveVelrorixMomentDraft(momentId, "");
    return "";
  }

  public static void clearMomentDraft() {
    MmkvStoreFactory.getAccountStore().remove("key_moment_comment_main");
  }

  private static String getMomentDraftConent(String momentId, String content) {
    return momentId + "#$moment$#" + content;
  }

  private static String getMomentDetailDraftConent(String momentId, String parentId,
      String content) {
    return momentId + "#$moment$#" + parentId + "#$parent$#" + content;
  }
}
