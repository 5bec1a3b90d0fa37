package xyz.velrorix.android.manager;

import android.util.Log;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.f.a.a.a_2;
import com.raizlabs.android.dbflow.f.a.p;
import com.raizlabs.android.dbflow.f.a.q;
import com.raizlabs.android.dbflow.g.a.a.c_2;
import com.raizlabs.android.dbflow.g.a.a.g;
import com.raizlabs.android.dbflow.g.a.i;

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
import xyz.velrorix.android.network.BizCallback2;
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
    if (StringUtils.isEmpty(updateAt)) {
      ServiceFactory.create(FriendsService.class).requestAllFriends()
          .enqueue(new BizCallback2<FriendsListResponse>() {
            @Override public void onBizSuccess(FriendsListResponse response) {
              updateNewFriends(response.getData());
              FriendsEventReceiver.sendSyncFriends(AppContextHolder.getContext());
            }
          });
    } else {
      ServiceFactory.create(FriendsService.class).updateFriends(updateAt)
          .enqueue(new BizCallback2<IncreaseFriendsListResponse>() {
            @Override public void onBizSuccess(IncreaseFriendsListResponse response) {
              super.onBizSuccess(response);
              if (response.getData() != null) {
                if (response.getData().getNewFriendDtos().size() > 0) {
                  updateNewFriends(response.getData().getNewFriendDtos());
                }
                if (response.getData().getZombieFriendIds().size() > 0) {
                  updateZombie(response.getData().getZombieFriendIds());
                }
                if (response.getData().getDeletedFriendIds().size() > 0) {
                  updateDelFriends(response.getData().getDeletedFriendIds());
                  FriendsEventReceiver.sendDelFriends(AppContextHolder.getContext());
                }
              }
              FriendsEventReceiver.sendSyncFriends(AppContextHolder.getContext());
            }
          });
    }
  }

  private static void updateNewFriends(final List<AccountInfoBean> friendsList) {
    FlowManager.c(Database.class)
        .a(new c_2() {
          @Override public void execute(i wrapper) {
            for (AccountInfoBean item : friendsList) {
              UserModel userModel = q.a(new a_2[0]).a(UserModel.class)
                  .a(new p[]{UserModelAdapter.ID.a(item.getUserId())})
                  .e();
              if (userModel != null) {
                userModel = UserModel.fromAccountInfo(item);
                userModel.d();
              } else {
                userModel = UserModel.fromAccountInfo(item);
                userModel.b();
              }
              FriendModel friendModel = q.a(new a_2[0]).a(FriendModel.class)
                  .a(new p[]{FriendModelAdapter.USER_ID.a(item.getUserId())})
                  .e();
              if (friendModel != null) {
                FriendModel modelFromItem = FriendModel.fromAccountInfo(item);
                modelFromItem.setSyncAt(userModel.getSyncAt());
                modelFromItem.d();
              } else {
                FriendModel modelFromItem = FriendModel.fromAccountInfo(item);
                modelFromItem.b();
              }
            }
          }
        })
        .a(new g.c_2() {
      @Override public void onSuccess(g transaction) {
        Log.e(TAG, "onSuccess()");
        AccountManager.updateLastFriendsUpdateTime(
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(new Date())
        );
      }
    }).a(new g.b_2() {
      @Override public void onError(g transaction, Throwable error) {
        Log.e(TAG, "onError()");
      }
    }).a()
        .b();
  }

  public static void addNewFriendLocal(AddFriendBean bean) {
    UserModel userModel = q.a(new a_2[0]).a(UserModel.class)
        .a(new p[]{UserModelAdapter.ID.a(bean.getFromUserId())})
        .e();
    if (userModel != null) {
      userModel.setAvatar(bean.getFromUserAvatar());
      userModel.setGender(bean.getFromUserGender());
      userModel.setNickname(bean.getFromUserNickname());
      userModel.setAvatar(bean.getFromUserAvatar());
      userModel.d();
    } else {
      userModel = new UserModel();
      userModel.setAvatar(bean.getFromUserAvatar());
      userModel.setGender(bean.getFromUserGender());
      userModel.setNickname(bean.getFromUserNickname());
      userModel.setAvatar(bean.getFromUserAvatar());
      userModel.b();
    }
    FriendModel friendModel = q.a(new a_2[0]).a(FriendModel.class)
        .a(new p[]{FriendModelAdapter.USER_ID.a(bean.getFromUserId())})
        .e();
    if (friendModel != null) {
      friendModel.setUserId(bean.getFromUserId());
      friendModel.setSyncAt(userModel.getSyncAt());
      friendModel.d();
    } else {
      friendModel = new FriendModel();
      friendModel.setUserId(bean.getFromUserId());
      friendModel.setFriendshipTime(DateUtils.formatTime(System.currentTimeMillis(), false));
      friendModel.setSyncAt(userModel.getSyncAt());
      friendModel.b();
    }
  }

  private static void updateZombie(final List<String> zombiesUsrIds) {
    FlowManager.c(Database.class)
        .a(new c_2() {
          @Override public void execute(i wrapper) {
            for (String item : zombiesUsrIds) {
              UserModel userModel = q.a(new a_2[0]).a(UserModel.class)
                  .a(new p[]{UserModelAdapter.ID.a(item)})
                  .e();
              if (userModel != null) {
                userModel.setStatus("zombie");
                userModel.d();
              }
            }
          }
        })
        .a(new g.c_2() {
      @Override public void onSuccess(g transaction) {
        Log.e(TAG, "onSuccess()");
      }
    }).a(new g.b_2() {
      @Override public void onError(g transaction, Throwable error) {
        Log.e(TAG, "onError()");
      }
    }).a()
        .b();
  }

  private static void updateDelFriends(final List<String> delUserIds) {
    FlowManager.c(Database.class)
        .a(new c_2() {
          @Override public void execute(i wrapper) {
            for (String item : delUserIds) {
              RongIMClient client = RongIMClient.getInstance();
              client.clearMessages(Conversation.ConversationType.PRIVATE, item);
              FriendModel friendModel = q.a(new a_2[0]).a(FriendModel.class)
                  .a(new p[]{FriendModelAdapter.USER_ID.a(item)})
                  .e();
              if (friendModel != null) {
                friendModel.c();
              }
            }
          }
        })
        .a(new g.c_2() {
      @Override public void onSuccess(g transaction) {
        Log.e(TAG, "onSuccess()");
      }
    }).a(new g.b_2() {
      @Override public void onError(g transaction, Throwable error) {
        Log.e(TAG, "onError()");
      }
    }).a()
        .b();
  }

  public static void clean() {
    q.a().a(FriendModel.class).f().b();
    q.a().a(UserModel.class).f().b();
    AccountManager.updateLastFriendsUpdateTime(null);
  }
}
