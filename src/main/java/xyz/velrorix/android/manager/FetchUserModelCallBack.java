/*
 * Callback that receives the UserModel found by a user lookup.
 */
package xyz.velrorix.android.manager;

import xyz.velrorix.android.db.entity.UserModel;

public interface FetchUserModelCallBack {
  void onFindUser(UserModel userModel);
}
