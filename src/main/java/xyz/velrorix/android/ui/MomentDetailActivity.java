/*
 * Shows one moment (an image, a square video or a circular video) above its paged comment list,
 * and lets the viewer like it, comment, reply, mention friends, and delete their own moment or
 * comments. Launch passes a moment id and optionally a light bean; onCreate seeds momentDetail
 * from the bean so the media can render at once, then fetchData loads the full detail, and the
 * first reply logs a visit and loads the first comment page. The header view sits above the
 * comments in one RecyclerView adapter, so adapter positions are offset by its header count. A
 * scroll listener pauses the video once accumulated scroll reaches the player's measured screen Y
 * and resumes it on the way back. Comment drafts are stored through AccountManager, keyed by
 * moment id and reply target.
 */
package xyz.velrorix.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaeger.library.StatusBarUtil;
import com.velrorix.lib.toast.ToastUtils;
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.SelectedUserInfo;
import xyz.velrorix.android.bean.feed.MomentContentBean;
import xyz.velrorix.android.bean.feed.MomentDetail;
import xyz.velrorix.android.bean.feed.SimpleMomentBean;
import xyz.velrorix.android.bean.feed.comment.CommentBean;
import xyz.velrorix.android.bean.feed.comment.CommentItemData;
import xyz.velrorix.android.custom.msg.MessageSender;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.network.SilentBizCallback;
import xyz.velrorix.android.network.ErrorInfo;
import xyz.velrorix.android.service.HeyNowFeedService;
import xyz.velrorix.android.service.request.MomentCommentRequest;
import xyz.velrorix.android.service.request.MomentLikeRequest;
import xyz.velrorix.android.service.request.MomentMentionUserListRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.service.response.MomentDetailResponse;
import xyz.velrorix.android.service.response.MomentEventListResponse;
import xyz.velrorix.android.service.response.MomentLikeResponse;
import xyz.velrorix.android.ui.adapter.MomentDetailAdapter;
import xyz.velrorix.android.ui.adapter.loadmore.MomentListLoadingMoreView;
import xyz.velrorix.android.ui.adapter.provider.moment.comment.MomentCommentItemProvider;
import xyz.velrorix.android.ui.adapter.provider.moment.comment.MomentCommentListItemData;
import xyz.velrorix.android.ui.video.VelrorixMomentVideoView;
import xyz.velrorix.android.ui.widget.CommentInputEdit;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.VelrorixCommonProgressBar;
import xyz.velrorix.android.ui.widget.dialog.VelroRixBaseDialog;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.EventTracker;
import xyz.velrorix.android.util2.StringUtils;

public class MomentDetailActivity extends GSYBaseActivityDetail<VelrorixMomentVideoView> implements BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Intent extra keys: both builders put the id under KEY_MOMENT_ID, and only the bean builder
     * adds the serialized bean under KEY_MOMENT_SIMPLE_BEAN.
     */
    private static final String KEY_MOMENT_ID = "moment_id";
    private static final String KEY_MOMENT_SIMPLE_BEAN = "moment_simple_bean";
    /**
     * Player handed to the GSY base class; it first points at the placeholder in the header and is
     * reassigned each time initCommonVideoViews or initCircleVideoViews inflates a video layout.
     */
    private VelrorixMomentVideoView detailPlayer;
    private VelroRixCommonTitleBar titleBar;
    /**
     * The media box is a square as wide as the screen, e.g. a 1080 px wide screen gives a 1080 x
     * 1080 container, applied in every init*Views method.
     */
    private int imageContentWidth = DensityUtils.getScreenWidth(AppContextHolder.getContext());
    private int imageContentHeight = imageContentWidth;
    private TextView tvUserName;
    private TextView tvDisplayTime;
    private TextView tvVisitCount;
    /**
     * Shared model read by the media init methods, the video option builder and the mention
     * sender; built from the bean in onCreate, then replaced by each successful fetchData.
     */
    private MomentDetail momentDetail;
    private ImageView ivAvatar;
    private FrameLayout detailContainer;
    private ImageView imgLikeIcon;
    private ImageView imgCommnetIcon;
    private ImageView imgMentionIcon;
    private TextView tvCommentFake;
    /**
     * Non-null only when the activity was started with a bean; updateSimpleMoment does nothing
     * without it.
     */
    private SimpleMomentBean simpleMomentBean;
    private RecyclerView recyclerView;
    private MomentDetailAdapter momentDetailAdapter;
    private LinearLayout commentFakeLayout;
    private View headerView;
    /**
     * Replaced as a whole by the friend chooser callback and read by doSendMention when the send
     * button is pressed.
     */
    private List<SelectedUserInfo> selectedMentionUserList = new ArrayList<>();
    private String mentionMomentId = "";
    private String momentId = "";

    /**
     * Running sum of every vertical scroll delta since the listener was added, compared against
     * scrollRegion.
     */
    private int mScrollY;
    /**
     * Screen Y of the player, measured 500 ms after a video layout is inflated; it stays at
     * Integer.MAX_VALUE for image moments and before that measurement, so the pause branch can't
     * fire then.
     */
    private int scrollRegion = Integer.MAX_VALUE;
    /**
     * Set only when the scroll listener itself paused playback, so the listener resumes only
     * pauses it caused and leaves a pause made by the user alone.
     */
    private boolean pausedByScroll;

    /**
     * Launches with an id only; the header media then waits for fetchData because simpleMomentBean
     * stays null.
     */
    public static void start(Activity activity, String momentId) {
        activity.startActivity(buildIntent(activity, momentId));
    }

    /**
     * Launches with a bean so the media header can be drawn before the detail request returns.
     */
    public static void start(Activity activity, SimpleMomentBean simpleMomentBean) {
        activity.startActivity(buildIntent(activity, simpleMomentBean));
    }

    /**
     * Only the id extra is set, so onCreate finds no bean and skips the early render.
     */
    public static Intent buildIntent(Activity activity, String momentId) {
        Intent intent = new Intent(activity, MomentDetailActivity.class);
        intent.putExtra(KEY_MOMENT_ID, momentId);
        return intent;
    }

    /**
     * The bean must be non-null; its id is also copied into KEY_MOMENT_ID so momentId is filled on
     * both launch paths.
     */
    private static Intent buildIntent(Activity activity, SimpleMomentBean simpleMomentBean) {
        Intent intent = new Intent(activity, MomentDetailActivity.class);
        intent.putExtra(KEY_MOMENT_ID, simpleMomentBean.getMoment_id());
        intent.putExtra(KEY_MOMENT_SIMPLE_BEAN, simpleMomentBean);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: momentId and momentDetail must be set before initViews, because initViews
        // ends by calling updateSimpleMoment, which reads momentDetail's type and content.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_moment_detail);
        StatusBarUtil.setLightMode(this);
        titleBar = findViewById(R.id.titlebar);
        titleBar.setLeftBack(this);
        titleBar.setTitle("");
        momentId = getIntent().getStringExtra(KEY_MOMENT_ID);
        simpleMomentBean = (SimpleMomentBean) getIntent().getSerializableExtra(KEY_MOMENT_SIMPLE_BEAN);
        if (simpleMomentBean != null) {
            // Partial detail built from the bean; a fresh MomentContentBean keeps getContent()
            // non-null for the init*Views methods and the video builder until the server reply
            // replaces this object.
            momentDetail = new MomentDetail();
            momentDetail.setMoment_id(simpleMomentBean.getMoment_id());
            momentDetail.setThumbnail_image(simpleMomentBean.getThumbnail_image());
            momentDetail.setType(simpleMomentBean.getType());
            momentDetail.setContent(new MomentContentBean());
        }
        initViews();

        // The first load rebuilds the media area, then goes on to log the visit and fetch the
        // first comment page.
        fetchData(true);
    }

    @Override
    public VelrorixMomentVideoView getGSYVideoPlayer() {
        return detailPlayer;
    }

    /**
     * Options are built from momentDetail at call time: its thumbnail becomes the cover image and
     * its content source URL the stream, looping and cached while playing, with auto-rotation and
     * fullscreen lock off.
     */
    @Override
    public GSYVideoOptionBuilder getGSYVideoOptionBuilder() {
        // A new ImageView is created on every call to serve as the cover for the player being set
        // up.
        ImageView imageView = new ImageView(this);
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(this,
                momentDetail.getThumbnail_image(), imageView, R.mipmap.velrorix_img_placeholder);
        return new GSYVideoOptionBuilder()
                .setThumbImageView(imageView)
                .setUrl(momentDetail.getContent().getSource_url())
                .setCacheWithPlay(true)
                .setVideoTitle("")
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setSeekRatio(1)
                .setLooping(true);
    }

    /**
     * Fullscreen requests from the base class are ignored on this page.
     */
    @Override
    public void clickForFullScreen() {

    }

    @Override
    public boolean getDetailOrientationRotateAuto() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume clears the moment-detail draft that the comment popup saves on every
        // keystroke.
        AccountManager.clearMomentDetailDraft();
    }

    /**
     * Records that the viewer opened this moment; on success it refetches the detail with
     * isFirstLoad false, which refreshes header counts without rebuilding media or logging the
     * visit again.
     */
    private void doLogMomentVisit() {
        ServiceFactory.create(HeyNowFeedService.class).doLogMomentVisit(momentId)
                .enqueue(this, new SilentBizCallback<BaseResponse>() {
                    @Override
                    public void onBizSuccess(BaseResponse response) {
                        fetchData(false);
                    }
                });
    }

    private void initViews() {
        // Wires the list, adapter, load-more paging, reply callbacks, the scroll-driven pause and
        // the fake input bar, then renders any bean-supplied media.
        recyclerView = findViewById(R.id.recyclerview);
        commentFakeLayout = findViewById(R.id.comment_fake_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        momentDetailAdapter = new MomentDetailAdapter(this);
        recyclerView.setAdapter(momentDetailAdapter);
        // Load-more requests always page forward from the last loaded event via
        // tryToFetchComments(false).
        momentDetailAdapter.setEnableLoadMore(true);
        momentDetailAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                tryToFetchComments(false);
            }
        }, recyclerView);

        momentDetailAdapter.setMomentCommentReplyClickListener(new MomentCommentItemProvider.OnMomentCommentReplyClickedListener() {
            @Override
            public void onMomentSubCommentClick(String commentId, String replieeId, String replieeName, String parentId, int pos, boolean isLongClick) {
                // The provider reports adapter positions that include the header, so the header
                // count is subtracted to get a data index, e.g. header count 1 and pos 3 give
                // index 2; the long-click flag is passed as handleCommentEvent's isReply.
                handleCommentEvent(commentId, replieeId, replieeName, parentId, pos - momentDetailAdapter.getHeaderLayoutCount(), isLongClick);
            }
        });

        tvCommentFake = findViewById(R.id.comment_input_fake);
        // The header is inflated once here and reused; updateSimpleMoment or updateMomentDetail
        // attaches it, each guarded by the header count so it is added only once.
        headerView = getHeaderView();
        momentDetailAdapter.disableLoadMoreIfNotFullPage();
        // With no item animator, notifyItemChanged after a reply is removed redraws the row
        // without an animation.
        recyclerView.setItemAnimator(null);
        momentDetailAdapter.setLoadMoreView(new MomentListLoadingMoreView());
        momentDetailAdapter.setOnItemChildClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with scrollRegion 600, scrolling down 650 px in total pauses a playing
                // video; scrolling back until the sum drops below 600 resumes it.
                mScrollY = mScrollY + dy;
                if (mScrollY >= scrollRegion) {
                    // Only a video that is actually playing is paused and flagged, so a video the
                    // user paused is not later resumed by scrolling.
                    if (getGSYVideoPlayer().getCurrentPlayer().getCurrentState() == VelrorixMomentVideoView.CURRENT_STATE_PLAYING) {
                        getGSYVideoPlayer().getCurrentPlayer().onVideoPause();
                        pausedByScroll = true;
                    }
                } else if (pausedByScroll) {
                    pausedByScroll = false;
                    getGSYVideoPlayer().getCurrentPlayer().onVideoResume();
                }
            }
        });
        commentFakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A top-level comment: empty parent comment id, parent uid and reply name.
                showPopupCommnet(momentId, "", "", "");
            }
        });
        // update the moment detail page
        updateSimpleMoment();
    }

    /**
     * Returns the view's absolute vertical position on screen, used as the scroll threshold at
     * which the video is paused.
     */
    private int getY(View view) {
        //存放view在屏幕的位置（x,y）
        int[] location = new int[2];
        //得到view在屏幕的位置
        view.getLocationOnScreen(location);

        //返回View的绝对垂直坐标
        return location[1];
    }

    private View getHeaderView() {
        // Inflated without a parent; the fields set here are filled later by updateMomentDetail
        // and the init*Views methods, and detailPlayer starts as the header's placeholder player.
        View headerView = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_moment_detail_header, null);
        ivAvatar = headerView.findViewById(R.id.avatar);
        tvUserName = headerView.findViewById(R.id.user_name);
        tvDisplayTime = headerView.findViewById(R.id.tv_time);
        tvVisitCount = headerView.findViewById(R.id.views_count);
        detailPlayer = headerView.findViewById(R.id.moment_video_view_fake);
        detailContainer = headerView.findViewById(R.id.content_container);

        imgLikeIcon = headerView.findViewById(R.id.icon_like);
        imgCommnetIcon = headerView.findViewById(R.id.icon_comment);
        imgCommnetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same top-level comment popup as the fake input bar.
                showPopupCommnet(momentId, "", "", "");
            }
        });
        imgMentionIcon = headerView.findViewById(R.id.icon_mention);
        imgMentionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the moment being mentioned, then opens the friend chooser; the actual
                // request is sent by doSendMention.
                mentionMomentId = momentId;
                showMentionSelecteFragment();
            }
        });
        return headerView;
    }

    /**
     * Loads the full moment; isFirstLoad both selects a media rebuild and triggers the visit log
     * and the first comment page, which run only after the detail arrives.
     */
    private void fetchData(final boolean isFirstLoad) {
        ServiceFactory.create(HeyNowFeedService.class).getMomentDetail(momentId)
                .enqueue(MomentDetailActivity.this, new BizCallback<MomentDetailResponse>(this) {
                    @Override
                    public void onBizSuccess(MomentDetailResponse response) {
                        // Skips all view work if the activity finished or was destroyed while the
                        // request was in flight.
                        if (!ActivityUtils.isActivityAlive(MomentDetailActivity.this)) {
                            return;
                        }
                        // The server model replaces the bean-seeded one, and isFirstLoad is passed
                        // as withMedia, so only the first reply rebuilds the media area.
                        momentDetail = response.getData();
                        updateMomentDetail(momentDetail, isFirstLoad);
                        // The visit log's own success calls fetchData(false), so this branch runs
                        // once per activity instance.
                        if (isFirstLoad) {
                            doLogMomentVisit();
                            tryToFetchComments(true);
                        }
                    }

                    @Override
                    public void onError(Call<MomentDetailResponse> call, ErrorInfo errorInfo) {
                        super.onError(call, errorInfo);
                        // When the failure carries an HTTP response, its body is cast to
                        // MomentDetailResponse and its error message decides whether the empty
                        // container is shown instead of the moment.
                        if (errorInfo.getResponse() != null &&
                                ((MomentDetailResponse) errorInfo.getResponse().body()).getErrorMsg().equals("")){
                            showDeledView();
                        }
                    }
                });
    }

    /**
     * Reveals the empty container from the activity layout.
     */
    private void showDeledView() {
        findViewById(R.id.empty_container).setVisibility(View.VISIBLE);
    }

    /**
     * Fetches one page of 10 comment events; the first load uses the cursor "-1" and replaces the
     * list, later loads use the last loaded event id and append.
     */
    private void tryToFetchComments(final boolean isFirstLoad) {
        String nextEventId = isFirstLoad ? "-1" : findNextEventId();
        ServiceFactory.create(HeyNowFeedService.class).getMomentEvents(momentId, nextEventId, 10)
                .enqueue(MomentDetailActivity.this, new BizCallback<MomentEventListResponse>() {
                    @Override
                    public void onBizSuccess(MomentEventListResponse response) {
                        if (!ActivityUtils.isActivityAlive(MomentDetailActivity.this)) {
                            return;
                        }
                        // Ends the adapter's loading state before the data changes, so a later
                        // scroll can request another page.
                        momentDetailAdapter.loadMoreComplete();
                        if (isFirstLoad) {
                            // The first page is rebuilt from scratch, starting with an item that
                            // has null data and a true flag; findNextEventId skips it because its
                            // data is null.
                            List<MomentCommentListItemData> list = new ArrayList<>();
                            list.add(new MomentCommentListItemData(null, true));
                            for (CommentItemData item : response.getData()) {
                                list.add(new MomentCommentListItemData(item, false));
                            }
                            momentDetailAdapter.setNewData(list);
                        } else {
                            List<MomentCommentListItemData> appendList = new ArrayList<>();
                            for (CommentItemData item : response.getData()) {
                                appendList.add(new MomentCommentListItemData(item, false));
                            }
                            momentDetailAdapter.addData(appendList);
                        }

                        // A short page marks the end: e.g. 7 items triggers loadMoreEnd and no
                        // more requests, while exactly 10 allows one more request that may return
                        // fewer.
                        if (response.getData().size() < 10) {
                            momentDetailAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Call<MomentEventListResponse> call, ErrorInfo errorInfo) {
                        super.onError(call, errorInfo);
                        if (!ActivityUtils.isActivityAlive(MomentDetailActivity.this)) {
                            return;
                        }
                        // A failed first load leaves the adapter as it is; only paging failures
                        // show the load-more retry state.
                        if (!isFirstLoad) {
                            momentDetailAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Scans backwards for the last item that has data and returns its event id, e.g. for [header
     * item, A, B] it returns B's event id; an empty list or one with only the null-data item
     * yields "-1".
     */
    private String findNextEventId() {
        if (momentDetailAdapter.getData().size() == 0) {
            return "-1";
        }

        for (int i = momentDetailAdapter.getData().size() - 1; i >= 0; i--) {
            if (momentDetailAdapter.getData().get(i).getData() != null) {
                return momentDetailAdapter.getData().get(i).getData().getEvent_id();
            }
        }

        return "-1";
    }

    /**
     * Renders media from the bean before the detail request finishes; momentDetail is non-null
     * here because onCreate builds it whenever the bean is present.
     */
    private void updateSimpleMoment() {
        if (simpleMomentBean == null) return;
        if (momentDetailAdapter.getHeaderLayoutCount() == 0) {
            momentDetailAdapter.addHeaderView(headerView);
        }

        // The type string picks the layout; any other type leaves the media container as the
        // header inflated it.
        if ("image".equals(momentDetail.getType())) {
            initImageViews();
        } else if ("sight".equals(momentDetail.getType())) {
            initCommonVideoViews();
        } else if ("circle_sight".equals(momentDetail.getType())) {
            initCircleVideoViews();
        }
    }

    /**
     * Fills the header from the given detail (avatar, name, time, view count, delete button, like
     * state); media is rebuilt only when withMedia is true, so a playing video survives count
     * refreshes.
     */
    private void updateMomentDetail(MomentDetail momentDetail, boolean withMedia) {
        if (momentDetail == null) return;
        // Final copy captured by the click listeners, so each listener acts on the detail it was
        // built for.
        final MomentDetail feedItem = momentDetail;
        if (momentDetailAdapter.getHeaderLayoutCount() == 0) {
            momentDetailAdapter.addHeaderView(headerView);
        }

        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(this,
                feedItem.getPublisher().getAvatar(), ivAvatar, R.mipmap.avatar_default);
        tvUserName.setText(feedItem.getPublisher().getNickname());
        tvDisplayTime.setText(feedItem.getDisplay_time());
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the publisher's profile.
                UserProfileActivityNew.start(MomentDetailActivity.this, feedItem.getPublisher().getUser_id());
            }
        });
        // The delete button is offered only when the publisher's user id equals the signed-in
        // account id.
        if (feedItem.getPublisher().getUser_id().equals(AccountManager.getAccountId())) {
            headerView.findViewById(R.id.del_moment_btn).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.del_moment_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 显示删除moment的dialog
                    DelMomentSheetFragment fragment = DelMomentSheetFragment.newInstance();
                    fragment.setClickListener(new DelMomentSheetFragment.OnMenuItemClickListener() {
                        @Override
                        public void onDelBtnClicked() {
                            showDelMomentDialog();
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                    // Opens a sheet whose delete item leads to the confirmation dialog.
                    fragment.show(getSupportFragmentManager(), "del_moment_menu_dialog_fragment");
                }
            });
        }
        // The view count is inserted into a format string resource; tapping it opens the visitor
        // list for this moment.
        tvVisitCount.setText(String.format(getResources().getString(R.string.velrorix_moment_view_count), String.valueOf(feedItem.getView_counts())));
        tvVisitCount.setVisibility(View.VISIBLE);
        tvVisitCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MomentVisitorListActivity.start(MomentDetailActivity.this, feedItem.getMoment_id(), feedItem.getView_counts());
            }
        });

        if (!withMedia) {
            // 只刷新计数和按钮，不重建正在播放的视频
        } else if ("image".equals(feedItem.getType())) {
            initImageViews();
        } else if ("sight".equals(feedItem.getType())) {
            initCommonVideoViews();
        } else if ("circle_sight".equals(feedItem.getType())) {
            initCircleVideoViews();
        }

        // A "laugh" entry in the viewer's reactions means already liked: liked icon and no click
        // handler; otherwise the plain icon with a handler that sends the like.
        if (feedItem.getViewer_reactions().contains("laugh")) {
            imgLikeIcon.setImageResource(R.mipmap.heynow_icon_face_like);
            imgLikeIcon.setOnClickListener(null);
        } else {
            imgLikeIcon.setImageResource(R.mipmap.heynow_icon_face_common);
            imgLikeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.trackLikeClick();
                    // The handler removes itself at once, so further taps during the animation or
                    // the request can't send duplicate likes.
                    imgLikeIcon.setOnClickListener(null);
                    // Frame animation plays on the icon while the request is delayed by 600 ms.
                    final AnimationDrawable frameAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.like_btn_anim);
                    imgLikeIcon.setImageDrawable(frameAnim);
                    frameAnim.start();

                    // send the like once the animation has played for 600 ms
                    Observable.just(1).delay(600, TimeUnit.MILLISECONDS)
                            .subscribe(new Observer<Integer>() {
                                // Holds the subscription from onSubscribe so onNext can check it
                                // is still live before sending.
                                Disposable disposable;

                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposable = d;
                                }

                                @Override
                                public void onNext(Integer integer) {
                                    if (disposable != null && !disposable.isDisposed()) {
                                        MomentLikeRequest request = new MomentLikeRequest();
                                        // Each like request carries a freshly generated random
                                        // session id together with the single reaction name
                                        // "laugh".
                                        request.setSession_id(UUID.randomUUID().toString());
                                        List<String> list = new ArrayList<>();
                                        list.add("laugh");
                                        request.setNames(list);
                                        ServiceFactory.create(HeyNowFeedService.class).doLikeMoment(feedItem.getMoment_id(), request)
                                                .enqueue(MomentDetailActivity.this, new BizCallback<MomentLikeResponse>() {
                                                    @Override
                                                    public void onError(Call<MomentLikeResponse> call, ErrorInfo errorInfo) {
                                                        super.onError(call, errorInfo);
                                                        if (!ActivityUtils.isActivityAlive(MomentDetailActivity.this)) {
                                                            return;
                                                        }
                                                        // On failure the header is redrawn without media;
                                                        // since the reactions still lack "laugh", the plain
                                                        // icon and its click handler come back so the user
                                                        // can retry.
                                                        updateMomentDetail(feedItem, false);
                                                    }

                                                    @Override
                                                    public void onBizSuccess(MomentLikeResponse response) {
                                                        // On success the reaction is recorded locally, so a
                                                        // later updateMomentDetail with this object keeps
                                                        // showing the liked icon.
                                                        feedItem.getViewer_reactions().add("laugh");
                                                    }
                                                });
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
            });
        }
    }

    /**
     * Confirmation dialog for deleting the whole moment; touching outside does not close it, only
     * the two buttons do.
     */
    private void showDelMomentDialog() {
        final VelroRixBaseDialog dialog = new VelroRixBaseDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_dialog_del_moment, null);
        final TextView cancelBtn = view.findViewById(R.id.dialog_cancel_btn);
        final TextView sureBtn = view.findViewById(R.id.dialog_sure_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by the momentId field; on success the activity finishes, and on failure
                // the dialog stays open.
                ServiceFactory.create(HeyNowFeedService.class).delMoment(momentId)
                        .enqueue(MomentDetailActivity.this, new BizCallback<BaseResponse>() {
                            @Override
                            public void onBizSuccess(BaseResponse response) {
                                ToastUtils.makeText(MomentDetailActivity.this, "").show();
                                dialog.dismiss();
                                MomentDetailActivity.this.finish();
                            }
                        });
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Replaces the media area with the square video layout, points detailPlayer at its player,
     * applies the option builder and starts playback, then sizes the card and sets the caption.
     */
    private void initCommonVideoViews() {
        detailContainer.removeAllViews();
        View videoFullView = LayoutInflater.from(this).inflate(R.layout.velrorix_moment_item_detail_video, detailContainer, true);
        detailPlayer = videoFullView.findViewById(R.id.video_view);
        // Has to run after detailPlayer is reassigned, because getGSYVideoPlayer returns that
        // field.
        initVideoBuilderMode();
        detailPlayer.startPlayLogic();
        TextView tvContent = videoFullView.findViewById(R.id.hey_now_content);
        // Caption is hidden when the content text is empty and shown otherwise.
        if (StringUtils.isEmpty(momentDetail.getContent().getText())) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(momentDetail.getContent().getText());
        }
        CardView container = videoFullView.findViewById(R.id.velrorix_image_view_container);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
        params.width = imageContentWidth;
        params.height = imageContentHeight;
        container.setLayoutParams(params);
        // Measurement waits 500 ms for layout, then the player's screen Y becomes the pause
        // threshold, e.g. a player top at 400 px pauses once accumulated scroll reaches 400.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollRegion = getY(getGSYVideoPlayer());
            }
        }, 500);
    }

    /**
     * Same flow as the square video but with the circular layout, whose card's corner radius is
     * set to 0 before sizing.
     */
    private void initCircleVideoViews() {
        detailContainer.removeAllViews();
        View videoFullView = LayoutInflater.from(this).inflate(R.layout.velrorix_moment_detail_circle_sight, detailContainer, true);
        TextView tvContent = videoFullView.findViewById(R.id.hey_now_content);
        detailPlayer = videoFullView.findViewById(R.id.video_view);
        initVideoBuilderMode();
        detailPlayer.startPlayLogic();
        if (StringUtils.isEmpty(momentDetail.getContent().getText())) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(momentDetail.getContent().getText());
        }
        CardView container = videoFullView.findViewById(R.id.image_container);
        container.setRadius(0);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
        params.width = imageContentWidth;
        params.height = imageContentHeight;
        container.setLayoutParams(params);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-measures the pause threshold for the newly inflated circular player.
                scrollRegion = getY(getGSYVideoPlayer());
            }
        }, 500);
    }

    /**
     * Image moments have no player, so scrollRegion is left unchanged here; the thumbnail image
     * fills the square card.
     */
    private void initImageViews() {
        detailContainer.removeAllViews();
        View imgDetailView = LayoutInflater.from(this).inflate(R.layout.velrorix_moment_item_image, detailContainer, true);
        TextView tvContent = imgDetailView.findViewById(R.id.hey_now_content);
        if (StringUtils.isEmpty(momentDetail.getContent().getText())) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(momentDetail.getContent().getText());
        }
        CardView container = imgDetailView.findViewById(R.id.velrorix_image_view_container);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
        params.width = imageContentWidth;
        params.height = imageContentHeight;
        container.setLayoutParams(params);

        ImageView imageView = imgDetailView.findViewById(R.id.velrorix_image_view);
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(this,
                momentDetail.getThumbnail_image(), imageView, R.mipmap.velrorix_img_placeholder);
    }

    /**
     * Shows the comment popup; parentCommentId and parentCommentUid mark a reply, both empty mean
     * a top-level comment, and the uid also keys the stored draft.
     */
    private void showPopupCommnet(final String momentId, final String parentCommentId, final String parentCommentUid, final String replieeName) {
        View view = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_moment_edit_input, null);
        final CommentInputEdit inputComment = view.findViewById(R.id.et_discuss);
        final TextView tvCount = view.findViewById(R.id.edit_txt_count);
        final VelrorixCommonProgressBar velrorixCommonProgressBar = view.findViewById(R.id.sending_progress);

        // Created non-focusable, then made focusable below so the text field can take input.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside closes the popup; returning false lets the event continue to
                // normal handling.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        // Dims the activity window to 0.6 alpha while the popup is open; the dismiss listener
        // restores full alpha.
        darkenBackground(0.6f);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The field's back handler closes the popup and hides the keyboard together.
        inputComment.setCommentBackClickListener(new CommentInputEdit.OnCommentBackClickListener() {
            @Override
            public void onBackClicked() {
                popupWindow.dismiss();
                KeyboardUtil.hideKeyboard(inputComment);
            }
        });
        popupWindow.update();
        // Asks for the soft keyboard after the popup is shown.
        popupInputMethodWindow();

        inputComment.setHint("");
        if (!StringUtils.isEmpty(replieeName)) {
            // For a reply the hint includes the name of the person being replied to.
            inputComment.setHint("" + replieeName);
        }
        inputComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counter reads length over 140, e.g. "25 / 140", and turns the warning color
                // above 140.
                tvCount.setText(editable.toString().length() + " / " + 140);

                if (editable.toString().length() > 140) {
                    tvCount.setTextColor(getResources().getColor(R.color.velrorix_input_warning));
                } else {
                    tvCount.setTextColor(getResources().getColor(R.color.velrorix_input_common));
                }
                // Mirrors the typed text into the fake input bar, or resets it with the
                // placeholder color when empty.
                if (tvCommentFake != null) {
                    if (editable.toString().length() == 0) {
                        tvCommentFake.setText("");
                        tvCommentFake.setTextColor(getResources().getColor(R.color.color_cfcfcf));
                    } else {
                        tvCommentFake.setText(editable.toString());
                        tvCommentFake.setTextColor(getResources().getColor(R.color.tv_242424));
                    }
                }
                // Saves the text on every change under this moment and reply target uid.
                AccountManager.saveVelrorixMomentDetailDraft(momentId, parentCommentUid, editable.toString());
            }
        });
        // The watcher is added before the restore, so setText on a saved draft also updates the
        // counter, the fake bar and the stored draft.
        String draft = AccountManager.getVelrorixMomentDraft(momentId, parentCommentUid);
        if (draft.length() > 0) {
            inputComment.setText(draft);
            inputComment.setSelection(draft.length());
        }
        inputComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Sends on the IME send action or an Enter key event; any other action returns
                // false and is left to the system.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Text is trimmed before checks, and more than 140 characters is rejected with
                    // a toast.
                    String comment = inputComment.getText().toString().trim();
                    if (comment == null || "".equals(comment)) {
                        ToastUtils.makeText(MomentDetailActivity.this, "").show();
                    } else if (comment.length() > 140) {
                        ToastUtils.makeText(MomentDetailActivity.this, "").show();
                        return true;
                    } else {
                        // 将评论发送给服务器
                        velrorixCommonProgressBar.setVisibility(View.VISIBLE);

                        final MomentCommentRequest request = new MomentCommentRequest(momentId, comment);
                        // Reply fields are added only when both parent comment id and parent uid
                        // are non-empty.
                        if (!StringUtils.isEmpty(parentCommentId) && !StringUtils.isEmpty(parentCommentUid)) {
                            request.setParent_id(parentCommentId);
                            request.setReply_to_uid(parentCommentUid);
                        }
                        ServiceFactory.create(HeyNowFeedService.class).doSendComment(momentId, request)
                                .enqueue(MomentDetailActivity.this, new BizCallback<BaseResponse>() {
                                    @Override
                                    public void onBizSuccess(BaseResponse response) {
                                        // The draft is cleared before the liveness check, so it is
                                        // cleared even if the activity is gone.
                                        AccountManager.clearMomentDetailDraft();
                                        if (!ActivityUtils.isActivityAlive(MomentDetailActivity.this)) {
                                            return;
                                        }
                                        velrorixCommonProgressBar.setVisibility(View.GONE);
                                        // Reloads the first comment page so the new comment
                                        // appears, then closes the popup.
                                        tryToFetchComments(true);
                                        popupWindow.dismiss();
                                    }

                                    @Override
                                    public void onError(Call<BaseResponse> call, ErrorInfo errorInfo) {
                                        super.onError(call, errorInfo);
                                        if (!ActivityUtils.isActivityAlive(MomentDetailActivity.this)) {
                                            return;
                                        }
                                        // On failure the popup stays open with the text in place,
                                        // and the progress bar is hidden so the user can retry.
                                        ToastUtils.makeText(MomentDetailActivity.this, "").show();
                                        velrorixCommonProgressBar.setVisibility(View.GONE);
                                    }
                                });
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Sets the window alpha and the dim-behind flag on the activity's own window; 0.6 dims it, 1
     * restores it.
     */
    private void darkenBackground(Float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * 弹出软键盘
     */
    private void popupInputMethodWindow() {
        // A zero-delay post runs after the current message, once the popup has been shown.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) MomentDetailActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips keyboard visibility, so it shows the keyboard when it is
                // hidden.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);
    }

    /**
     * Opens the friend chooser in mention mode; selection changes overwrite
     * selectedMentionUserList and the send button triggers doSendMention.
     */
    private void showMentionSelecteFragment() {
        final VelrorixSendMsgChooseFriendBottomSheetFragment bottomSheetFragment = VelrorixSendMsgChooseFriendBottomSheetFragment.newInstance(VelrorixSendMsgChooseFriendBottomSheetFragment.MODE_CHOOSE_MENTION_FRIENDS);
        if (bottomSheetFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(bottomSheetFragment).commit();
        }
        bottomSheetFragment.setCallBack(new VelrorixSendMsgChooseFriendBottomSheetFragment.FriendsChooseFragmentCallBack() {
            @Override
            public void onSelectedUserInfoChanged(List<SelectedUserInfo> selectedUserInfoList) {
                // 更新用户选择列表
                selectedMentionUserList = selectedUserInfoList;
            }

            @Override
            public void onSendBtnClicked() {
                // Dismisses while allowing state loss, then sends the mention request for the
                // current selection.
                bottomSheetFragment.dismissAllowingStateLoss();
                //  点击发送之后，就吧moment发给对方
                doSendMention();
            }
        });
        bottomSheetFragment.show(getSupportFragmentManager(), "choose_mentions_fragment");
    }

    private void doSendMention() {
        // Nothing is sent for a null or empty selection.
        if (selectedMentionUserList == null || selectedMentionUserList.size() == 0) return;
        List<String> list = new ArrayList<>();
        for (SelectedUserInfo info : selectedMentionUserList) {
            list.add(info.getUserId());
        }
        MomentMentionUserListRequest request = new MomentMentionUserListRequest();
        request.setMentioned_user_ids(list);
        // Sends the selected user ids for this moment; on success it reloads the first comment
        // page and sends each selected user a chat message carrying momentDetail.
        ServiceFactory.create(HeyNowFeedService.class).doMentionUsersForMoment(momentId, request)
                .enqueue(MomentDetailActivity.this, new BizCallback<BaseResponse>() {
                    @Override
                    public void onBizSuccess(BaseResponse response) {
                        tryToFetchComments(true);
                        for (SelectedUserInfo info : selectedMentionUserList) {
                            MessageSender.sendMomentMention(info.getUserId(),
                                    momentDetail, null);
                        }
                    }
                });
    }

    /**
     * Handles taps on the reply button or comment header of a top-level comment and passes the
     * position straight to handleCommentEvent with an empty parent id and isReply false.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int pos) {
        MomentCommentListItemData item = (MomentCommentListItemData) adapter.getItem(pos);
        // Only comment-type items are handled, so taps on the null-data list item do nothing.
        if (MomentCommentListItemData.TYPE_COMMENT == item.getItemType()) {
            final CommentBean commentBean = item.getData().getComment();
            if (view.getId() == R.id.reply_btn ||
                    view.getId() == R.id.comment_top_container) {
                // do comment;
                handleCommentEvent(item.getData().getComment().getComment_id(),
                        commentBean.getReplier().getUser_id(), commentBean.getReplier().getNickname(),
                        "", pos, false);
            }
        }
    }

    /**
     * @param targetCommentId 一级评论时是comment id，二级评论时，是reply id
     */
    private void handleCommentEvent(final String targetCommentId, final String targetUserId, final String targetUserNickname,
                                    final String parentCommentId, final int pos, boolean isReply) {
        // The target's author decides the action: the current account's own comment is deleted,
        // anyone else's opens a reply popup; for sub-comments isReply carries the provider's
        // long-click flag.
        if (targetUserId.equals(AccountManager.getAccountId())) {
            // 删除自己的评论
            if (isReply) {
                // 二级评论点击删除事件，直接走删除流程，不需要再弹框了
                ServiceFactory.create(HeyNowFeedService.class).delMomentReply(targetCommentId)
                        .enqueue(MomentDetailActivity.this, new BizCallback<BaseResponse>() {
                            @Override
                            public void onBizSuccess(BaseResponse response) {
                                // The item is read again at pos after the request; an empty parent
                                // id removes the whole row, otherwise the reply is removed from
                                // the row whose comment id matches the parent and the row is
                                // refreshed at pos plus header count, e.g. pos 2 with one header
                                // notifies adapter position 3.
                                MomentCommentListItemData item = momentDetailAdapter.getItem(pos);
                                if (item != null && StringUtils.isEmpty(parentCommentId)) {
                                    momentDetailAdapter.remove(pos);
                                } else if (item != null && item.getData().getComment().getComment_id().equals(parentCommentId)) {
                                    item.getData().removeReplyItem(targetCommentId);
                                    momentDetailAdapter.notifyItemChanged(pos + momentDetailAdapter.getHeaderLayoutCount());
                                }
                            }
                        });
            } else {
                // 一级评论点击删除事件，直接弹窗，确认是否删除
                DelCommentSheetFragment fragment = DelCommentSheetFragment.newInstance();
                // Own comment on the non-reply path: the deletion runs only after the sheet's
                // delete button is pressed.
                fragment.setClickListener(new DelCommentSheetFragment.OnMenuItemClickListener() {
                    @Override
                    public void onDelBtnClicked() {
                        // Same reply-delete endpoint and same list update as the direct path
                        // above, run after confirmation.
                        ServiceFactory.create(HeyNowFeedService.class).delMomentReply(targetCommentId)
                                .enqueue(MomentDetailActivity.this, new BizCallback<BaseResponse>() {
                                    @Override
                                    public void onBizSuccess(BaseResponse response) {
                                        MomentCommentListItemData item = momentDetailAdapter.getItem(pos);
                                        if (item != null && StringUtils.isEmpty(parentCommentId)) {
                                            momentDetailAdapter.remove(pos);
                                        } else if (item != null && item.getData().getComment().getComment_id().equals(parentCommentId)) {
                                            item.getData().removeReplyItem(targetCommentId);
                                            momentDetailAdapter.notifyItemChanged(pos + momentDetailAdapter.getHeaderLayoutCount());
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                // Shows the delete sheet; cancelling leaves the comment untouched.
                fragment.show(getSupportFragmentManager(), "del_comment_choose_dialog_fragment");
            }

        } else {
            // 回复对方评论的
            String replyTargetId = StringUtils.isEmpty(parentCommentId) ? targetCommentId : parentCommentId;
            // A reply to a sub-comment is attached to its parent comment and a reply to a
            // top-level comment to that comment itself, e.g. tapping reply r9 under comment c4
            // sends parent id c4 with the reply author's uid as reply target.
            showPopupCommnet(momentId, replyTargetId, targetUserId, targetUserNickname);
        }
    }

}
