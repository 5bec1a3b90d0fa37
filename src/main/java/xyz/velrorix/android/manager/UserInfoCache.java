package xyz.velrorix.android.manager;

import com.raizlabs.android.dbflow.f.a.q;

import io.a.a.b.a_2;
import io.a.b.b_2;
import io.a.e_2;
import io.a.f_2;
import io.a.g_2;
import io.a.i;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import xyz.velrorix.android.api.Response;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.db.entity.UserModel;
import xyz.velrorix.android.db.entity.UserModelAdapter;
import xyz.velrorix.android.service.FriendsService;
import xyz.velrorix.android.service.response.friends.SearchAccountResponse;

public enum  UserInfoCache {

    INSTANCE;

    ConcurrentHashMap<String, UserModel> usersMap = new ConcurrentHashMap<>(16);

    public void getUserModelByUserId(final String userId, final FetchUserModelCallBack callBack){


        e_2.a(new g_2<UserModel>() {
            @Override
            public void subscribe(f_2<UserModel> e) throws Exception {

                UserModel userModel = null;

                if (usersMap.containsKey(userId)) {//已经在映射表中

                    userModel = usersMap.get(userId);
                } else {
                    UserModel selectResult = q.a(new com.raizlabs.android.dbflow.f.a.a.a_2[0])
                            .a(UserModel.class)
                            .a(UserModelAdapter.ID.a(userId))
                            .e();

                    if (selectResult != null) {//数据库中有的

                        userModel = selectResult;
                    } else {//数据库中没有，去请求

                        try {
                            Response<SearchAccountResponse> httpResponse = ServiceFactory.create(FriendsService.class)
                                    .searchUserByUserId(userId)
                                    .execute2();

                            if (httpResponse.isSuccessful()) {

                                SearchAccountResponse searchAccountRes = httpResponse.body();
                                if (searchAccountRes != null && searchAccountRes.getData() != null) {
                                    userModel = searchAccountRes.getData().parseToUserModel();

                                    userModel.save();//保存到数据库

                                    usersMap.put(userId, userModel);//放入映射表
                                }
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                e.onNext(userModel);
            }
        }).b(io.a.h.a_2.b())
                .a(a_2.a())
                .a(new i<UserModel>() {

                    b_2 disposable;

                    @Override
                    public void onSubscribe(b_2 d) {
                        this.disposable = d;
                    }

                    @Override
                    public void onNext(UserModel userModel) {
                        if(!disposable.isDisposed()){
                            disposable.dispose();
                        }
                        if(callBack != null){
                            callBack.onFindUser(userModel);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });



    }
}
