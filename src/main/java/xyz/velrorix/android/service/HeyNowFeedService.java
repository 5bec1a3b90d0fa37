/*
 * Retrofit declaration of the HeyNow social feed: notification counts, feed pages, moments (list,
 * detail, post, delete, viewers, view logs), comments, reactions, mentions, paged events and
 * visitor logs with read marks, and profiles. Paged calls take an id cursor plus an int limit.
 * Cursors are query parameters, so a null cursor is dropped from the URL.
 */
package xyz.velrorix.android.service;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.bean.VelrorixMomentSendBean;
import xyz.velrorix.android.service.request.LastReadRequest;
import xyz.velrorix.android.service.request.MomentCommentRequest;
import xyz.velrorix.android.service.request.MomentLikeRequest;
import xyz.velrorix.android.service.request.MomentMentionUserListRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.service.response.FeedListResponse;
import xyz.velrorix.android.service.response.FeedsEventsListResponse;
import xyz.velrorix.android.service.response.MomentDetailResponse;
import xyz.velrorix.android.service.response.MomentEventListResponse;
import xyz.velrorix.android.service.response.MomentLikeResponse;
import xyz.velrorix.android.service.response.MomentListResponse;
import xyz.velrorix.android.service.response.MomentVisitorLogListResponse;
import xyz.velrorix.android.service.response.NotificationCountResponse;
import xyz.velrorix.android.service.response.ProfileVisitorLogListResponse;
import xyz.velrorix.android.service.response.friends.UserProfileResponse;

/**
 * HeyNow 动态接口；分页参数中 "-1" 表示第一页
 */
public interface HeyNowFeedService {

    @GET("notifications/counts")
    Call<NotificationCountResponse> getNotificationCount();

    /**
     * type 为 followed 或 mentioned
     */
    @GET("feeds")
    Call<FeedListResponse> getFeedsList(@Query("type") String type, @Query("next_feed_id") String nextFeedId,
                                        @Query("prev_feed_id") String prevFeedId, @Query("limit") int pageSize);

    /**
     * The moment id goes in the path and the list of user ids in the JSON body.
     */
    @POST("moments/{moment_id}/mentions")
    Call<BaseResponse> doMentionUsersForMoment(@Path("moment_id") String momentId, @Body MomentMentionUserListRequest request);

    /**
     * The moment id appears both in the path and inside MomentCommentRequest.
     */
    @POST("moments/{moment_id}/comments")
    Call<BaseResponse> doSendComment(@Path("moment_id") String momentId, @Body MomentCommentRequest request);

    /**
     * Reacting returns a MomentLikeResponse rather than the plain BaseResponse the other writes
     * use.
     */
    @POST("moments/{moment_id}/reactions")
    Call<MomentLikeResponse> doLikeMoment(@Path("moment_id") String momentId, @Body MomentLikeRequest request);

    /**
     * The user's own event list, paged by next_event_id and limit.
     */
    @GET("events")
    Call<FeedsEventsListResponse> doGetMyEventsList(@Query("next_event_id") String nextEventId, @Query("limit") int pageSize);

    /**
     * Marks events read with a PUT. The event id is a path segment and LastReadRequest is the
     * body.
     */
    @PUT("events/{event_id}/read")
    Call<BaseResponse> doReadEvents(@Path("event_id") String eventId, @Body LastReadRequest request);

    /**
     * The lastId argument is sent under the query name next_id.
     */
    @GET("visitor-logs")
    Call<ProfileVisitorLogListResponse> doGetVisitorLogs(@Query("next_id") String lastId, @Query("limit") int pageSize);

    /**
     * Same read-marking pattern as doReadEvents, applied to visitor logs.
     */
    @PUT("visitor-logs/{visitor_log_id}/read")
    Call<BaseResponse> doReadVisitors(@Path("visitor_log_id") String visitLogId, @Body LastReadRequest request);

    /**
     * Returns the viewer list for one moment without paging parameters.
     */
    @GET("moments/{moment_id}/viewers")
    Call<MomentVisitorLogListResponse> getMomentVisitorList(@Path("moment_id") String momentId);

    /**
     * Fixed path for the signed-in user; the call below takes any user id.
     */
    @GET("profiles/me")
    Call<UserProfileResponse> doGetMyProfileInfo();

    @GET("profiles/{user_id}")
    Call<UserProfileResponse> doGetProfileInfoByUserId(@Path("user_id") String userId);

    @POST("profiles/{user_id}/visits")
    Call<BaseResponse> logProfileVisit(@Path("user_id") String userId);

    /**
     * lastMomentId is sent as next_moment_id for the signed-in user's moments.
     */
    @GET("moments/mine")
    Call<MomentListResponse> getMyMoments(@Query("next_moment_id") String lastMomentId, @Query("limit") int pageSize);

    /**
     * Same paging as getMyMoments, but for the user named in the path.
     */
    @GET("users/{user_id}/moments")
    Call<MomentListResponse> getMomentsListByUserId(@Path("user_id") String userId,
                                                    @Query("next_moment_id") String lastMomentId,
                                                    @Query("limit") int pageSize);

    /**
     * Records a view of a moment; like logProfileVisit, it carries no body.
     */
    @POST("moments/{moment_id}/views")
    Call<BaseResponse> doLogMomentVisit(@Path("moment_id") String momentId);

    @GET("moments/{moment_id}")
    Call<MomentDetailResponse> getMomentDetail(@Path("moment_id") String momentId);

    /**
     * Combines a path id with cursor paging over that moment's events.
     */
    @GET("moments/{moment_id}/events")
    Call<MomentEventListResponse> getMomentEvents(@Path("moment_id") String momentId,
                                                  @Query("next_event_id") String nextEventId,
                                                  @Query("limit") int pageSize);

    /**
     * Deletes a moment through HTTP DELETE with no body.
     */
    @DELETE("moments/{moment_id}")
    Call<BaseResponse> delMoment(@Path("moment_id") String momentId);

    /**
     * Deletes a single comment by its own id, not by moment id.
     */
    @DELETE("comments/{comment_id}")
    Call<BaseResponse> delMomentReply(@Path("comment_id") String commentId);

    /**
     * The whole VelrorixMomentSendBean is serialized as the JSON body.
     */
    @POST("moments")
    Call<BaseResponse> doSendMoment(@Body VelrorixMomentSendBean body);
}
