/*
 * Retrofit declaration of the friend endpoints: full list and changes since a time, friend
 * requests (list, send, decide), direct add, user lookup by code or id, and removal. Each method
 * returns the app's Call typed with its response class. Paths are relative to the Retrofit base
 * URL.
 */
package xyz.velrorix.android.service;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.service.request.EmptyRequest;
import xyz.velrorix.android.service.request.friends.HandleAddFriendRequest;
import xyz.velrorix.android.service.request.friends.InviteFriendRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.service.response.friends.AddFriendRequestResponse;
import xyz.velrorix.android.service.response.friends.FriendsListResponse;
import xyz.velrorix.android.service.response.friends.IncreaseFriendsListResponse;
import xyz.velrorix.android.service.response.friends.SearchAccountResponse;

/**
 * 好友接口
 */
public interface FriendsService {

    /**
     * Fetches the whole friend list in one response, with no paging.
     */
    @GET("friends")
    Call<FriendsListResponse> requestAllFriends();

    /**
     * updateAt 格式 yyyy-MM-dd'T'HH:mm:ssZ
     */
    @GET("friends/changes")
    Call<IncreaseFriendsListResponse> updateFriends(@Query("since") String updateAt);

    /**
     * statuses is sent as a repeated status parameter; for example, [a, b] gives
     * status=a&status=b. A null begin or end value is left out of the query.
     */
    @GET("friend-requests")
    Call<AddFriendRequestResponse> getFriendsRequestList(@Query("status") List<String> statuses,
                                                         @Query("begin") String beginTime,
                                                         @Query("end") String endTime);

    /**
     * fromUserId is URL-encoded into the path, and Retrofit throws when a path value is null.
     */
    @POST("friend-requests/{from_user_id}/decision")
    Call<BaseResponse> handleAddFriendRequest(@Path("from_user_id") String fromUserId, @Body HandleAddFriendRequest request);

    @POST("friends/{user_id}")
    Call<BaseResponse> addFriendsDirectly(@Path("user_id") String userId, @Body EmptyRequest request);

    /**
     * The code goes in the query string, unlike the id lookup below, which uses the path.
     */
    @GET("users/search")
    Call<SearchAccountResponse> searchUserByHeyCode(@Query("hey_code") String heyCode);

    @GET("users/{user_id}")
    Call<SearchAccountResponse> searchUserByUserId(@Path("user_id") String userId);

    @POST("friend-requests")
    Call<BaseResponse> requestAddFriend(@Body InviteFriendRequest request);

    /**
     * Removes a friend through an HTTP DELETE with no body.
     */
    @DELETE("friends/{user_id}")
    Call<BaseResponse> delFriend(@Path("user_id") String userId);
}
