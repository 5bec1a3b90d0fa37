/*
 * Looks up a user model by id on an io thread and hands the result to a callback on the main
 * thread. The lookup tries three sources in order: the in-memory map, then the local database,
 * then a remote search. A model from the remote search is saved to the database and put into the
 * map. The map is shared by every caller through the single enum instance. The callback gets null
 * when no source yields a model or when the stream errors.
 */
package xyz.velrorix.android.manager;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import xyz.velrorix.android.api.Response;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.db.entity.UserModel;
import xyz.velrorix.android.db.entity.UserModelAdapter;
import xyz.velrorix.android.service.FriendsService;
import xyz.velrorix.android.service.response.friends.SearchAccountResponse;

public enum  UserInfoCache {

    /**
     * The single enum constant gives one process-wide cache, so every caller shares the same map.
     */
    INSTANCE;

    /**
     * Keyed by user id, with an initial capacity of 16. It is a ConcurrentHashMap because lookups
     * run on io threads and can overlap.
     */
    ConcurrentHashMap<String, UserModel> usersMap = new ConcurrentHashMap<>(16);

    /**
     * Returns at once and the result arrives later on the main thread. If callBack is null, the
     * result is dropped.
     */
    public void getUserModelByUserId(final String userId, final FetchUserModelCallBack callBack){


        Observable.create(new ObservableOnSubscribe<UserModel>() {
            @Override
            public void subscribe(ObservableEmitter<UserModel> e) throws Exception {

                // Stays null if every source misses, and that null is what the callback receives.
                UserModel userModel = null;

                if (usersMap.containsKey(userId)) {//已经在映射表中

                    userModel = usersMap.get(userId);
                } else {
                    // querySingle returns null when no row has this id, which sends the lookup on
                    // to the network.
                    UserModel selectResult = SQLite.select()
                            .from(UserModel.class)
                            .where(UserModelAdapter.ID.is(userId))
                            .querySingle();

                    if (selectResult != null) {//数据库中有的

                        userModel = selectResult;
                    } else {//数据库中没有，去请求

                        try {
                            // A blocking execute is acceptable here because subscribe runs on the
                            // io scheduler, not the main thread.
                            Response<SearchAccountResponse> httpResponse = ServiceFactory.create(FriendsService.class)
                                    .searchUserByUserId(userId)
                                    .execute();

                            // A non-2xx status, a null body, or a body without data leaves
                            // userModel null, and nothing is saved or cached.
                            if (httpResponse.isSuccessful()) {

                                SearchAccountResponse searchAccountRes = httpResponse.body();
                                if (searchAccountRes != null && searchAccountRes.getData() != null) {
                                    userModel = searchAccountRes.getData().parseToUserModel();

                                    userModel.save();//保存到数据库

                                    usersMap.put(userId, userModel);//放入映射表
                                }
                            }
                        } catch (IOException ex) {
                            // The IOException is swallowed, so a network failure still reaches
                            // onNext with null rather than onError.
                            ex.printStackTrace();
                        }
                    }
                }
                // The source emits exactly one item and never calls onComplete, so the observer
                // must end the subscription itself.
                e.onNext(userModel);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserModel>() {

                    Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.disposable = d;
                    }

                    @Override
                    public void onNext(UserModel userModel) {
                        // Disposing after the single item ends the subscription, since the source
                        // never completes.
                        if(!disposable.isDisposed()){
                            disposable.dispose();
                        }
                        if(callBack != null){
                            callBack.onFindUser(userModel);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Other exceptions, such as database errors, reach the callback as null,
                        // exactly like a miss.
                        if(callBack != null){
                            callBack.onFindUser(null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });



    }
}
