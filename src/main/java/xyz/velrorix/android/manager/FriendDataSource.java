/*
 * Mirrors the server friend list into local DBFlow tables and keeps it current. syncFriends does
 * nothing when logged out. With no stored sync time it imports the full list; otherwise it
 * requests changes since that time and sends new, zombie and deleted ids to separate asynchronous
 * transactions. Each transaction broadcasts through FriendsEventReceiver on success, but only the
 * new-friend import advances the stored sync time. addNewFriendLocal writes one friend
 * synchronously, and clean empties both tables.
 */
package xyz.velrorix.android.manager;

import android.util.Log;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.AccountInfoBean;
import xyz.velrorix.android.bean.AddFriendBean;
import xyz.velrorix.android.broadcast.FriendsEventReceiver;
import xyz.velrorix.android.db.Database;
import xyz.velrorix.android.db.entity.FriendModel;
import xyz.velrorix.android.db.entity.FriendModelAdapter;
import xyz.velrorix.android.db.entity.UserModel;
import xyz.velrorix.android.db.entity.UserModelAdapter;
import xyz.velrorix.android.network.SilentBizCallback;
import xyz.velrorix.android.service.FriendsService;
import xyz.velrorix.android.service.response.friends.FriendsListResponse;
import xyz.velrorix.android.service.response.friends.IncreaseFriendsListResponse;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.DateUtils;
import xyz.velrorix.android.util2.StringUtils;

/**
 * 朋友管理器
 */
public class FriendDataSource {
  private static final String TAG = FriendDataSource.class.getName();

  public static void syncFriends() {
    if (!AccountManager.isLogin()) {
      return;
    }
    String updateAt = AccountManager.getLastFriendsUpdateTime();
    // With no stored time the full list is fetched, and all of it is imported as new friends.
    if (StringUtils.isEmpty(updateAt)) {
      ServiceFactory.create(FriendsService.class).requestAllFriends()
          .enqueue(new SilentBizCallback<FriendsListResponse>() {
            @Override public void onBizSuccess(FriendsListResponse response) {
              updateNewFriends(response.getData());
            }
          });
    } else {
      ServiceFactory.create(FriendsService.class).updateFriends(updateAt)
          .enqueue(new SilentBizCallback<IncreaseFriendsListResponse>() {
            @Override public void onBizSuccess(IncreaseFriendsListResponse response) {
              super.onBizSuccess(response);
              // Each non-empty list in the delta gets its own transaction; these run
              // independently, so the order in which they complete is not fixed.
              if (response.getData() != null) {
                if (response.getData().getNewFriendDtos().size() > 0) {
                  updateNewFriends(response.getData().getNewFriendDtos());
                }
                if (response.getData().getZombieFriendIds().size() > 0) {
                  updateZombie(response.getData().getZombieFriendIds());
                }
                if (response.getData().getDeletedFriendIds().size() > 0) {
                  updateDelFriends(response.getData().getDeletedFriendIds());
                }
              }
            }
          });
    }
  }

  /**
   * Upserts each friend inside one async transaction: the UserModel keyed by user id is updated if
   * present or saved if not, then the FriendModel keyed by the same id is handled the same way. An
   * empty list still commits and reaches onSuccess, which advances the sync time.
   */
  private static void updateNewFriends(final List<AccountInfoBean> friendsList) {
    FlowManager.getDatabase(Database.class)
        .beginTransactionAsync(new ITransaction() {
          @Override public void execute(DatabaseWrapper wrapper) {
            for (AccountInfoBean item : friendsList) {
              UserModel userModel = SQLite.select().from(UserModel.class)
                  .where(new SQLOperator[]{UserModelAdapter.ID.is(item.getUserId())})
                  .querySingle();
              // Both branches build a fresh model from the server item; the query only decides
              // between update and save.
              if (userModel != null) {
                userModel = UserModel.fromAccountInfo(item);
                userModel.update();
              } else {
                userModel = UserModel.fromAccountInfo(item);
                userModel.save();
              }
              FriendModel friendModel = SQLite.select().from(FriendModel.class)
                  .where(new SQLOperator[]{FriendModelAdapter.USER_ID.is(item.getUserId())})
                  .querySingle();
              if (friendModel != null) {
                FriendModel modelFromItem = FriendModel.fromAccountInfo(item);
                // For an existing friend the sync time is copied from the user model built above,
                // keeping both tables aligned; new friend rows keep whatever fromAccountInfo set.
                modelFromItem.setSyncAt(userModel.getSyncAt());
                modelFromItem.update();
              } else {
                FriendModel modelFromItem = FriendModel.fromAccountInfo(item);
                modelFromItem.save();
              }
            }
          }
        })
        .success(new Transaction.Success() {
      @Override public void onSuccess(Transaction transaction) {
        Log.e(TAG, "onSuccess()");
        // The next incremental sync sends this value. The pattern gives seconds and a numeric zone
        // offset such as +0800, and Locale.ENGLISH keeps the digits ASCII whatever the device
        // language.
        AccountManager.updateLastFriendsUpdateTime(
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(new Date())
        );
        FriendsEventReceiver.sendSyncFriends(AppContextHolder.getContext());
      }
    }).error(new Transaction.Error() {
      @Override public void onError(Transaction transaction, Throwable error) {
        Log.e(TAG, "onError()");
      }
    }).build()
        .execute();
  }

  /**
   * Runs its queries and writes on the calling thread, outside any transaction. Only nickname,
   * gender and avatar come from the bean, so an existing user row keeps its other fields.
   */
  public static void addNewFriendLocal(AddFriendBean bean) {
    UserModel userModel = SQLite.select().from(UserModel.class)
        .where(new SQLOperator[]{UserModelAdapter.ID.is(bean.getFromUserId())})
        .querySingle();
    if (userModel != null) {
      userModel.setAvatar(bean.getFromUserAvatar());
      userModel.setGender(bean.getFromUserGender());
      userModel.setNickname(bean.getFromUserNickname());
      userModel.setAvatar(bean.getFromUserAvatar());
      userModel.update();
    } else {
      userModel = new UserModel();
      userModel.setUserId(bean.getFromUserId());
      userModel.setAvatar(bean.getFromUserAvatar());
      userModel.setGender(bean.getFromUserGender());
      userModel.setNickname(bean.getFromUserNickname());
      userModel.setAvatar(bean.getFromUserAvatar());
      userModel.save();
    }
    FriendModel friendModel = SQLite.select().from(FriendModel.class)
        .where(new SQLOperator[]{FriendModelAdapter.USER_ID.is(bean.getFromUserId())})
        .querySingle();
    if (friendModel != null) {
      friendModel.setUserId(bean.getFromUserId());
      friendModel.setSyncAt(userModel.getSyncAt());
      friendModel.update();
    } else {
      friendModel = new FriendModel();
      friendModel.setUserId(bean.getFromUserId());
      // Friendship time is set only when the row is created; an existing friend row keeps its
      // earlier value.
      friendModel.setFriendshipTime(DateUtils.formatTime(System.currentTimeMillis(), false));
      friendModel.setSyncAt(userModel.getSyncAt());
      friendModel.save();
    }
  }

  /**
   * Marks existing users with status "zombie"; ids without a local user row are skipped, and
   * friend rows are left untouched.
   */
  private static void updateZombie(final List<String> zombiesUsrIds) {
    FlowManager.getDatabase(Database.class)
        .beginTransactionAsync(new ITransaction() {
          @Override public void execute(DatabaseWrapper wrapper) {
            for (String item : zombiesUsrIds) {
              UserModel userModel = SQLite.select().from(UserModel.class)
                  .where(new SQLOperator[]{UserModelAdapter.ID.is(item)})
                  .querySingle();
              if (userModel != null) {
                userModel.setStatus("zombie");
                userModel.update();
              }
            }
          }
        })
        .success(new Transaction.Success() {
      @Override public void onSuccess(Transaction transaction) {
        Log.e(TAG, "onSuccess()");
        FriendsEventReceiver.sendSyncFriends(AppContextHolder.getContext());
      }
    }).error(new Transaction.Error() {
      @Override public void onError(Transaction transaction, Throwable error) {
        Log.e(TAG, "onError()");
      }
    }).build()
        .execute();
  }

  private static void updateDelFriends(final List<String> delUserIds) {
    FlowManager.getDatabase(Database.class)
        .beginTransactionAsync(new ITransaction() {
          @Override public void execute(DatabaseWrapper wrapper) {
            // Clears the private-conversation messages for each id before deleting its friend row;
            // the UserModel row is kept.
            for (String item : delUserIds) {
              RongIMClient client = RongIMClient.getInstance();
              client.clearMessages(Conversation.ConversationType.PRIVATE, item);
              FriendModel friendModel = SQLite.select().from(FriendModel.class)
                  .where(new SQLOperator[]{FriendModelAdapter.USER_ID.is(item)})
                  .querySingle();
              if (friendModel != null) {
                friendModel.delete();
              }
            }
          }
        })
        .success(new Transaction.Success() {
      @Override public void onSuccess(Transaction transaction) {
        Log.e(TAG, "onSuccess()");
        FriendsEventReceiver.sendDelFriends(AppContextHolder.getContext());
      }
    }).error(new Transaction.Error() {
      @Override public void onError(Transaction transaction, Throwable error) {
        Log.e(TAG, "onError()");
      }
    }).build()
        .execute();
  }

  /**
   * Both deletes run asynchronously while the sync time is reset right away, so the marker that
   * syncFriends reads is cleared before the tables may be empty.
   */
  public static void clean() {
    SQLite.delete().from(FriendModel.class).async().execute();
    SQLite.delete().from(UserModel.class).async().execute();
    AccountManager.updateLastFriendsUpdateTime(null);
  }
}
