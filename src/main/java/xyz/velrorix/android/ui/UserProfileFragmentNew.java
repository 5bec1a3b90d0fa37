/*
 * Shows a user's profile page: a header with avatar, background image, age, city, code and one
 * action button, above a paged list of that user's moments grouped under date title rows. It works
 * for the signed-in user or for another user. Each onResume runs fetchProfileInfoData, which loads
 * the profile, fills the header through initUserProfileTopInfo and updateVisitorBtn, and then
 * fetchFeedsList(true) loads the first page. Later pages use findNextMomentId as the cursor, and
 * getTitledList inserts the date rows. The owner can replace the background through a chain: image
 * picker, crop activity, Luban compression, upload, then a server update, driven by
 * onActivityResult. Moment rows open a comment popup or a mention picker, and the fields userId,
 * profileInfo, mentionMomentId and momentDetail carry state between these steps.
 */
package xyz.velrorix.android.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaeger.library.StatusBarUtil;
import com.velrorix.lib.permission.PermissionCallback;
import com.velrorix.lib.permission.PermissionManager;
import com.velrorix.lib.toast.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.FalsifyHeader;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.Response;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.PorfileInfoBean;
import xyz.velrorix.android.bean.SelectedUserInfo;
import xyz.velrorix.android.bean.feed.MomentDetail;
import xyz.velrorix.android.broadcast.AccountStateReceiver;
import xyz.velrorix.android.broadcast.VelrorixNotificationCountReceiver;
import xyz.velrorix.android.custom.msg.MessageSender;
import xyz.velrorix.android.db.entity.UserModel;
import xyz.velrorix.android.engine.GlideImageEngine;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.manager.FetchUserModelCallBack;
import xyz.velrorix.android.manager.UserInfoCache;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.network.EmptyCallback;
import xyz.velrorix.android.network.ErrorInfo;
import xyz.velrorix.android.service.FriendsService;
import xyz.velrorix.android.service.VelroRixUserService;
import xyz.velrorix.android.service.HeyNowFeedService;
import xyz.velrorix.android.service.request.MomentCommentRequest;
import xyz.velrorix.android.service.request.MomentMentionUserListRequest;
import xyz.velrorix.android.service.request.UpdateBgImgRequest;
import xyz.velrorix.android.service.request.friends.InviteFriendRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.service.response.MomentListResponse;
import xyz.velrorix.android.service.response.friends.UserProfileResponse;
import xyz.velrorix.android.ui.adapter.VelrorixMommentsAdapter;
import xyz.velrorix.android.ui.adapter.loadmore.MomentListLoadingMoreView;
import xyz.velrorix.android.ui.adapter.provider.moment.MomentsListItemData;
import xyz.velrorix.android.ui.setting.SettingMainActivity;
import xyz.velrorix.android.ui.widget.CommentInputEdit;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.VelrorixCommonProgressBar;
import xyz.velrorix.android.ui.widget.picker.imgpicker.ChangeProfileBgSheetFragment;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.EventTracker;
import xyz.velrorix.android.util2.FilePathUtils;
import xyz.velrorix.android.util2.MomentUploader;
import xyz.velrorix.android.util2.StringUtils;

/**
 * The moments adapter reports whole-row taps to onItemClick and taps on views inside a row to
 * onItemChildClick. The type argument decides whether the page acts as a tab or as a standalone
 * screen with a back icon.
 */
public class UserProfileFragmentNew extends VelrorixBaseFragment implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Argument key for the profile owner's id. newInstance writes it and onViewCreated reads it
     * back into userId.
     */
    public static final String KEY_USER_ID = "key_user_id";
    /**
     * Argument key for the display mode. newInstance writes it and onViewCreated reads it into
     * type, where it is compared with TYPE_TAB and TYPE_ACTIVITY.
     */
    public static final String KEY_TYPE = "key_type";
    /**
     * In TYPE_TAB mode, fetchProfileInfoData replaces userId with the signed-in account id. The
     * left icon shows the profile title image and does not close the activity.
     */
    public static final int TYPE_TAB = 1;
    /**
     * In TYPE_ACTIVITY mode, the left icon is a back arrow that finishes the host activity. The
     * status bar switches between dark and light mode as the title bar fades.
     */
    public static final int TYPE_ACTIVITY = 2;

    /**
     * Root view kept across onCreateView calls, so a recreated view reuses the same inflated
     * layout instead of inflating a new one.
     */
    private View mView;
    private TextView title;
    private TextView settingBtn;
    private ImageView myProfileTitleImg;
    private RecyclerView recyclerView;
    private CardView titleBarContainer;
    private VelrorixCommonProgressBar progressBar;
    private RefreshLayout refreshLayout;

    private String userId;
    private int type;
    /**
     * Running total of vertical scroll deltas from the recycler listener. It turns scroll distance
     * into the title bar alpha.
     */
    private int mScrollY = 0;
    private LinearLayout topbarBgLayout;
    private ImageView profileAvatar;
    private TextView ageTv;
    private TextView cityTv;
    private TextView idTv;
    private TextView nameTv;
    private TextView inviteTv;
    private TextView visitorCountTv;
    private View emptyView;
    /**
     * Moment id and detail picked in onItemChildClick. They stay in these fields until the mention
     * picker's send button runs doSendMention.
     */
    private String mentionMomentId = "";
    /**
     * Replaced as a whole by the mention picker's callback each time the selection changes;
     * doSendMention reads the latest list.
     */
    private List<SelectedUserInfo> selectedMentionUserList = new ArrayList<>();
    private MomentDetail momentDetail;


    /**
     * Stays null until the first successful profile response. The background click handler checks
     * it, while fetchFeedsList and updateVisitorBtn use it without a check when viewing another
     * user.
     */
    private PorfileInfoBean profileInfo;
    private VelrorixMommentsAdapter velrorixMomentsAdapter;
    private View headerView;
    private View headerBgContainer;
    private ImageView userProfileBgImg;
    private TextView vistorBtn;
    private ImageView goBtnPreIcon;
    private LinearLayout btnContainer;
    /**
     * Request codes that let onActivityResult tell the Matisse picker result apart from the crop
     * activity result.
     */
    private static final int REQUEST_CODE_CHOOSE_PIC = 1;
    private static final int REQUEST_CODE_CROP_IMG = 19;
    /**
     * Holds the cropped image path first, then the compressed file's path once Luban finishes.
     */
    private String cropFilePath;
    private ImageView profileBgFakeImg;
    /**
     * Receivers created in onViewCreated and updateVisitorBtn; onDestroyView unregisters both.
     */
    private AccountStateReceiver accountStateReceiver;
    private VelrorixNotificationCountReceiver notificationCountReceiver;

    VelroRixCommonTitleBar titleBar;

    /**
     * Packs the owner id and display mode into the fragment arguments. The fragment reads them
     * only when its view is created.
     */
    public static UserProfileFragmentNew newInstance(String userId, int type) {

        UserProfileFragmentNew fragment=new UserProfileFragmentNew();

        Bundle args=new Bundle();
        args.putString(KEY_USER_ID,userId);
        args.putInt(KEY_TYPE,type);

        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the cached root view still hangs in an old parent, it is detached first, because a
        // view can belong to only one parent and returning it attached would throw when the new
        // container adds it.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (null != parent) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_user_profile_layout_new, container, false);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // userId starts as the argument value. Later it may be overwritten by the account id, in
        // tab mode or after a login broadcast.
        userId = getArguments().getString(KEY_USER_ID);
        type = getArguments().getInt(KEY_TYPE);

        profileBgFakeImg = mView.findViewById(R.id.bg_img);
        progressBar = mView.findViewById(R.id.progress_view);
        refreshLayout = (RefreshLayout) mView.findViewById(R.id.refreshLayout);
        topbarBgLayout = mView.findViewById(R.id.bg_fake);
        recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        velrorixMomentsAdapter = new VelrorixMommentsAdapter(getActivity());
        // With header-and-empty enabled, the profile header stays visible above the empty-feed
        // view when the user has no moments.
        velrorixMomentsAdapter.setHeaderAndEmpty(true);
        recyclerView.setAdapter(velrorixMomentsAdapter);
        velrorixMomentsAdapter.setOnItemClickListener(this);
        velrorixMomentsAdapter.setOnItemChildClickListener(this);
        headerBgContainer = mView.findViewById(R.id.bg_pic_container);
        // Removing the item animator stops change animations when setNewData or addData swaps
        // rows.
        recyclerView.setItemAnimator(null);


        // init title
        myProfileTitleImg = mView.findViewById(R.id.myprofile_title_title);
        title = mView.findViewById(R.id.title);
        titleBarContainer = mView.findViewById(R.id.title_bar_container);
        settingBtn = mView.findViewById(R.id.setting_btn);
        // Sets the starting icon for scroll alpha 0, before any scroll event reaches
        // updateTitleBarLeftIcon.
        myProfileTitleImg.setImageResource(type == TYPE_TAB ? R.mipmap.profile_title_white : R.mipmap.title_bar_back_light);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Alpha is the scrolled distance over 187dp, capped at 1. At density 3, 187dp is
                // 561px, so mScrollY 280 gives about 0.5 and 600 gives 1.
                mScrollY += dy;
                float alpha = Math.min((mScrollY * 1F / DensityUtils.dp2px(getActivity(), 187)), 1);
                topbarBgLayout.setAlpha(alpha);
                updateTitleBarLeftIcon(alpha);
            }
        });

        // Pull-to-refresh stays off until initUserProfileTopInfo enables it, so a refresh cannot
        // start before the profile has loaded once.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int maxDragHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int maxDragHeight) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {

            }

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // header move
                int bgHeight = DensityUtils.dp2px(getActivity(), 375) + offset;
                if (headerBgContainer != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerBgContainer.getLayoutParams();
                    params.height = bgHeight;
                    headerBgContainer.setLayoutParams(params);
                }
                if (userProfileBgImg != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userProfileBgImg.getLayoutParams();
                    params.height = bgHeight;
                    // A negative top margin equal to the offset moves the image up by the pull
                    // distance, so it grows downward from the same top edge.
                    params.topMargin = -offset;
                    userProfileBgImg.setLayoutParams(params);
                }
            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int maxDragHeight) {

            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int maxDragHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {

            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

            }
        });

        // The empty FalsifyHeader lets the layout be pulled without drawing a header; the pull
        // distance only feeds onHeaderMoving.
        refreshLayout.setRefreshHeader(new FalsifyHeader(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh reloads the profile and then resets the moments list to the
                // first page.
                EventTracker.vibrate();
                fetchProfileInfoData(true);
            }
        });


        // The header is added before load-more is configured, so it is the adapter's header row
        // and is never counted as moment data.
        velrorixMomentsAdapter.addHeaderView(getHeaderView());
        velrorixMomentsAdapter.setEnableLoadMore(true);
        velrorixMomentsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                fetchFeedsList(false);
            }
        }, recyclerView);
        // If the first page does not fill the screen, the adapter turns load-more off, so
        // onLoadMoreRequested is not fired at once for a short list.
        velrorixMomentsAdapter.disableLoadMoreIfNotFullPage();
        MomentListLoadingMoreView momentListLoadingMoreView = new MomentListLoadingMoreView();
        velrorixMomentsAdapter.setLoadMoreView(momentListLoadingMoreView);

        // 注册登录的广播
        accountStateReceiver = new AccountStateReceiver() {

            @Override
            public void onLogin() {
                userId = AccountManager.getAccountId();
                fetchProfileInfoData(true);
            }

            @Override
            public void onLogout() {

            }
        };
        // Registered on each view creation and unregistered in onDestroyView, so the two calls
        // stay paired across view recreation.
        accountStateReceiver.register(getActivity());
    }

    private View getHeaderView() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.velrorix_layout_profile_header, null);
        userProfileBgImg = headerView.findViewById(R.id.iv_img);
        btnContainer = headerView.findViewById(R.id.btn_container);
        vistorBtn = headerView.findViewById(R.id.visitor_btn);
        goBtnPreIcon = headerView.findViewById(R.id.gochat_pre_icon);
        visitorCountTv = headerView.findViewById(R.id.msg_count);
        // Only the owner, or tab mode, gets the settings button and the background-change click.
        // At this point userId is still the argument value, which is why tab mode is checked on
        // its own.
        if (isMySelf() || type == TYPE_TAB) {
            settingBtn.setVisibility(View.VISIBLE);
            userProfileBgImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bottom sheet opens only after a profile response has arrived. Before
                    // that, tapping the background does nothing.
                    if (profileInfo != null) {
                        ChangeProfileBgSheetFragment fragment = ChangeProfileBgSheetFragment.newInstance();
                        fragment.setClickListener(new ChangeProfileBgSheetFragment.OnMenuItemClickListener() {
                            @Override
                            public void onAlblumClick() {
                                // Storage read permission is requested first. Matisse opens only
                                // in onGranted, and a denial ends the flow without any message.
                                PermissionManager.requestPermissions(getActivity(), new PermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissionsGranted) {
                                        // Opens the Matisse picker for one image with capture off.
                                        // The fragment is passed so the result comes back to this
                                        // fragment's onActivityResult under
                                        // REQUEST_CODE_CHOOSE_PIC.
                                        Matisse.from(UserProfileFragmentNew.this)
                                                .choose(MimeType.ofImage())
                                                .countable(true)
                                                .capture(false)
                                                .maxSelectable(1)
                                                .addFilter(new Filter() {
                                                    @Override
                                                    protected Set<MimeType> constraintTypes() {
                                                        return null;
                                                    }

                                                    @Override
                                                    public IncapableCause filter(Context context, Item item) {
                                                        return null;
                                                    }
                                                })
                                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                                .thumbnailScale(0.85f)
                                                .imageEngine(new GlideImageEngine())
                                                .forResult(REQUEST_CODE_CHOOSE_PIC);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissionsDenied) {

                                    }
                                },Manifest.permission.READ_EXTERNAL_STORAGE);

                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                        fragment.show(getChildFragmentManager(), "pic_profile_bg_choose_dialog_fragment");
                    }
                }
            });
        }
        return headerView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // First stage of the background change: the first picked Uri is turned into a file path
        // and passed to the crop activity. A cancelled pick or an empty result list stops the
        // chain here.
        if (requestCode == REQUEST_CODE_CHOOSE_PIC && resultCode == Activity.RESULT_OK) {
            List<Uri> uris = Matisse.obtainResult(data);
            if (uris != null && uris.size() > 0) {
                startActivityForResult(VelrorixCropImgActivity.buildIntent(getActivity(), FilePathUtils.getPath(getActivity(), uris.get(0))), REQUEST_CODE_CROP_IMG);
            }
        } else if (requestCode == REQUEST_CODE_CROP_IMG && resultCode == Activity.RESULT_OK) {
            // Second stage: the cropped file path from the crop activity's result extra goes on to
            // compression and upload.
            cropFilePath = data.getStringExtra(VelrorixCropImgActivity.KEY_CROPED_RESULT_PATH);
            compressImgAndLoad();
        }
    }

    private void compressImgAndLoad() {
        // Compressed output goes into images/compress under the app's private files directory,
        // which is created on first use.
        final String dirPath = getActivity().getFilesDir() + File.separator + "images" + File.separator + "compress";
        File cacheFile = new File(dirPath);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        Luban.with(getActivity())
                .load(cropFilePath)
                .ignoreBy(100).setTargetDir(dirPath)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and GIF files skip compression, so animated images keep
                        // their frames.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed file replaces the crop path, and its file Uri starts the
                        // upload.
                        cropFilePath = file.getAbsolutePath();
                        loadBg(Uri.fromFile(file));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression failure is only logged: no upload starts and nothing is
                        // shown to the user.
                        e.printStackTrace();
                    }
                })
                .launch();
    }

    private void loadBg(Uri uri) {
        // The loading indicator started here is hidden by hideUncancelableLoading in onNext,
        // onError and onComplete, so every way the stream can end clears it.
        showLoading(false);
        // The uploader emits the hosted image URL. flatMap then calls the background-update
        // endpoint synchronously with that URL and passes the URL on only if the call succeeds.
        MomentUploader.upload(new File(FilePathUtils.getPath(getActivity(), uri)), MomentUploader.DEFAULT_TYPE)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String imgUrl) throws Exception {
                        UpdateBgImgRequest updateBgImgRequest = new UpdateBgImgRequest();
                        updateBgImgRequest.setBg_image_url(imgUrl);
                        Response<BaseResponse> response = ServiceFactory.create(VelroRixUserService.class)
                                .updateBgImg(updateBgImgRequest).execute();
                        // Success needs both an HTTP success and a body that reports success.
                        // Anything else turns into an error, which reaches onError and shows the
                        // error toast.
                        return (response.isSuccessful() && response.body().isSuccess()) ? Observable.just(imgUrl) : Observable.error(new Exception());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

            Disposable disposable;

            @Override
            public void onSubscribe(Disposable bDisposable) {
                disposable = bDisposable;
            }

            @Override
            public void onNext(String s) {
                // The subscription is disposed as soon as the URL arrives, so onComplete may never
                // run; the loading indicator is therefore also hidden in this method.
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                // The new URL is stored in the account data and loaded into both the header
                // background and the fake background behind the title bar, so the two stay the
                // same.
                AccountManager.updateBgImg(s);
                ImageLoaderProxy.getInstance().loadImageWithPlaceholder(getActivity(), s, userProfileBgImg,R.mipmap.velrorix_img_placeholder);
                ImageLoaderProxy.getInstance().loadImageWithPlaceholder(getActivity(), s, profileBgFakeImg,R.mipmap.velrorix_img_placeholder);
                hideUncancelableLoading();
            }

            @Override
            public void onError(Throwable t) {
                // Covers failures of both the upload and the server update, because flatMap turns
                // a rejected update into an error.
                ToastUtils.makeErrorText(getActivity(), "").show();
                hideUncancelableLoading();
            }

            @Override
            public void onComplete() {
                hideUncancelableLoading();
            }
        });
    }


    /**
     * alpha 0 means the list is at the top: the title is hidden, icons are light and elevation is
     * removed. Any alpha above 0 switches to dark icons, and a shadow of 2dp is added only once
     * alpha reaches exactly 1, which the cap in the scroll listener allows.
     */
    private void updateTitleBarLeftIcon(float alpha) {
        if (alpha == 0) {
            title.setVisibility(View.GONE);
            myProfileTitleImg.setImageResource(type == TYPE_TAB ? R.mipmap.profile_title_white : R.mipmap.title_bar_back_light);
            titleBarContainer.setElevation(0);
            if (type == TYPE_ACTIVITY) {
                StatusBarUtil.setDarkMode(getActivity());
            }
        } else {
            // The nickname title appears only on someone else's profile; on the owner's own page
            // it stays hidden.
            title.setVisibility(isMySelf() ? View.GONE : View.VISIBLE);
            myProfileTitleImg.setImageResource(type == TYPE_TAB ? R.mipmap.profile_title_black : R.mipmap.title_bar_back_dark);
            if (type == TYPE_ACTIVITY) {
                StatusBarUtil.setLightMode(getActivity());
            }
            if (alpha == 1) {
                titleBarContainer.setElevation(DensityUtils.dp2px(getActivity(), 2));
            }
        }

        // The finish listener is set again on every scroll event outside tab mode. Each call
        // replaces the previous listener, so one tap still finishes the activity once.
        if (type != TYPE_TAB) {
            myProfileTitleImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Nothing happens when no account is signed in: the progress bar, the profile request and the
     * visit log are all skipped.
     */
    private void fetchProfileInfoData(final boolean needLoadFeeds) {
        if (AccountManager.isLogin()) {
            if (isMySelf()) {
                settingBtn.setVisibility(View.VISIBLE);
                settingBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Settings will not open while a call session with a start time is active;
                        // a toast is shown instead.
                        RongCallSession callSession = RongCallClient.getInstance().getCallSession();
                        if (callSession != null && callSession.getStartTime() > 0) {
                            ToastUtils.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        SettingMainActivity.start(getActivity());
                    }
                });
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // In tab mode the page always follows the signed-in account, so userId is updated
            // before isMySelf is checked for the endpoint choice.
            if (type == TYPE_TAB) {
                userId = AccountManager.getAccountId();
            }
            // The own-profile endpoint is the default. It is replaced by the by-id lookup when the
            // page shows another user.
            Call<UserProfileResponse> call = ServiceFactory.create(HeyNowFeedService.class).doGetMyProfileInfo();
            if (!isMySelf()) {
                call = ServiceFactory.create(HeyNowFeedService.class).doGetProfileInfoByUserId(userId);
            }
            call.enqueue(getActivity(), new BizCallback<UserProfileResponse>() {
                @Override
                public void onBizSuccess(UserProfileResponse data) {
                    // profileInfo is stored before the liveness check, so later calls such as
                    // fetchFeedsList can use it even if the header is not filled.
                    profileInfo = data.getData();
                    if (ActivityUtils.isActivityAlive(getActivity())) {
                        initUserProfileTopInfo();
                    }
                    // The first feed page loads only after the profile arrives, because the
                    // moments request for another user needs profileInfo's user id.
                    if (needLoadFeeds) {
                        fetchFeedsList(true);
                    }
                }

                @Override
                public void onError(Call<UserProfileResponse> call, ErrorInfo errorInfo) {
                    super.onError(call, errorInfo);
                }

                @Override
                public void onComplete(Call<UserProfileResponse> call) {
                    super.onComplete(call);
                    // The progress bar is hidden 500ms after the request ends, whether it
                    // succeeded or failed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 500);
                }
            });

            // A visit is logged on every profile load of another user, including the loads from
            // onResume and pull-to-refresh.
            if (!isMySelf()) {
                // log visitor
                ServiceFactory.create(HeyNowFeedService.class).logProfileVisit(userId).enqueue(getActivity(), new EmptyCallback());
            }
        }
    }


    /**
     * 初始化页面顶部数据
     */
    private void initUserProfileTopInfo() {
        // Hiding the mask shows the real header content, and enabling refresh allows
        // pull-to-refresh from now on.
        final View fakeMask = headerView.findViewById(R.id.fake_mask);
        fakeMask.setVisibility(View.GONE);
        refreshLayout.setEnableRefresh(true);

        profileAvatar = headerView.findViewById(R.id.user_profile_avatar);
        // Avatar falls back to the default avatar image while loading or when it has no URL.
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(getActivity(), profileInfo.getUser_info().getAvatar(), profileAvatar, R.mipmap.avatar_default);
        // 加载背景
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(getActivity(), profileInfo.getUser_info().getBg_image_url(), userProfileBgImg,
                StringUtils.isEmpty(profileInfo.getUser_info().getBg_image_url()) ? R.mipmap.velrorix_theme_profile_bg : R.mipmap.velrorix_img_placeholder);

        // For both background views, an empty URL uses the themed profile background as the
        // placeholder; a non-empty URL uses the generic image placeholder while it loads.
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(getActivity(), profileInfo.getUser_info().getBg_image_url(), profileBgFakeImg,
                StringUtils.isEmpty(profileInfo.getUser_info().getBg_image_url()) ? R.mipmap.velrorix_theme_profile_bg : R.mipmap.velrorix_img_placeholder);
        // Tapping the avatar opens a full-screen preview of the same avatar URL.
        profileAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VelrorixImgPreviewActivity.start(getActivity(), profileInfo.getUser_info().getAvatar());
            }
        });
        ageTv = headerView.findViewById(R.id.age);
        cityTv = headerView.findViewById(R.id.city);
        idTv = headerView.findViewById(R.id.profile_id);
        nameTv = headerView.findViewById(R.id.name);
        ((ImageView) headerView.findViewById(R.id.gender_img)).setImageResource(profileInfo.getUser_info().isMale() ? R.mipmap.male_little : R.mipmap.female_little);

        title.setText(profileInfo.getUser_info().getNickname());
        cityTv.setText(profileInfo.getUser_info().getCity());
        ageTv.setText(profileInfo.getUser_info().getAge());
        // Joining the code with an empty string passes text to setText; an int argument would be
        // read as a string resource id.
        idTv.setText("" + profileInfo.getUser_info().getHeyCode());
        nameTv.setText(profileInfo.getUser_info().getNickname());

        // The action button and its listeners depend on the profile response, so they are rebuilt
        // after each load.
        updateVisitorBtn();
        hideUncancelableLoading();
    }

    /**
     * Chooses one button state, checked in this order: owner (visitor list and badge), friend
     * (open chat), deleted account, request already sent, and otherwise a send-friend-request
     * button.
     */
    private void updateVisitorBtn() {
        if (isMySelf()) {
            vistorBtn.setText("我的主页访客");
            vistorBtn.setTextColor(getResources().getColor(R.color.tv_242424));
            btnContainer.setBackgroundResource(R.drawable.velrorix_btn_profile_visitor_btn_bg);
            vistorBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileVisitorListActivity.start(getActivity());
                }
            });
            updateVisitorCount();
            // updateVisitorBtn runs after every profile load. Unregistering the earlier receiver
            // first keeps only one receiver updating the badge.
            if (notificationCountReceiver != null) {
                notificationCountReceiver.unregister();
            }
            notificationCountReceiver = new VelrorixNotificationCountReceiver() {
                @Override
                public void onNotificationCountUpdate() {
                    updateVisitorCount();
                }
            };
            notificationCountReceiver.register(getActivity());
        } else if (profileInfo.getUser_info().isAlreadyFriend()) {
            // Friend state: the icon is shown and a tap opens a private chat. The friend's
            // nickname comes from the user cache, and the chat does not open if the cache returns
            // no model.
            vistorBtn.setText("");
            goBtnPreIcon.setVisibility(View.VISIBLE);
            vistorBtn.setTextColor(getResources().getColor(R.color.color_white));
            btnContainer.setBackgroundResource(R.drawable.velrorix_btn_profile_friends_btn_bg);
            vistorBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    UserInfoCache.INSTANCE.getUserModelByUserId(userId, new FetchUserModelCallBack() {
                        @Override
                        public void onFindUser(UserModel userModel) {
                            if (userModel == null) return;
                            RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.PRIVATE, userId, userModel.getNickname());
                            // The profile screen's activity is finished after the chat opens.
                            getActivity().finish();
                        }
                    });
                }
            });
        } else if (profileInfo.getUser_info().isZoombie()) {
            // isZoombie state: the button shows a greyed notice and gets no listener.
            vistorBtn.setText("该用户已注销");
            vistorBtn.setTextColor(getResources().getColor(R.color.tv_848484));
        } else if (profileInfo.getUser_info().isSendRequest()) {
            // A friend request is already pending, so the button is greyed and has no action.
            vistorBtn.setTextColor(getResources().getColor(R.color.tv_848484));
            vistorBtn.setText("");
        } else {
            vistorBtn.setText("发送好友申请");
            vistorBtn.setTextColor(getResources().getColor(R.color.color_white));
            btnContainer.setBackgroundResource(R.drawable.velrorix_btn_profile_friends_btn_bg);
            // In this state the listener is on the container, not on the text view as in the owner
            // and friend states.
            btnContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InviteFriendRequest request = new InviteFriendRequest();
                    request.setToUserId(userId);
                    // Every request sent from this button carries this fixed greeting message.
                    request.setMessage("Hi my friends.");
                    ServiceFactory.create(FriendsService.class).requestAddFriend(request)
                            .enqueue(getActivity(), new BizCallback<BaseResponse>(getActivity()) {
                                @Override
                                public void onBizSuccess(BaseResponse data) {
                                    if (!ActivityUtils.isActivityAlive(getActivity())) {
                                        return;
                                    }
                                    // After a successful request the button shows the pending look
                                    // and loses its listener, so the same request cannot be sent
                                    // twice from this view.
                                    vistorBtn.setTextColor(getResources().getColor(R.color.tv_848484));
                                    vistorBtn.setText("");
                                    btnContainer.setBackground(null);
                                    btnContainer.setOnClickListener(null);
                                }
                            });
                }
            });
        }
    }

    /**
     * Badge rule: 0 or less hides it, 42 shows "42", and 150 shows "99+". On another user's
     * profile the badge is always hidden.
     */
    private void updateVisitorCount() {
        int visitLogCount = AccountManager.getVisitLogCount();
        if (isMySelf()) {
            if (visitLogCount > 0) {
                String count = String.valueOf(visitLogCount);
                if (visitLogCount > 99) {
                    count = "99+";
                }
                visitorCountTv.setText(count);
                visitorCountTv.setVisibility(View.VISIBLE);
            } else {
                visitorCountTv.setVisibility(View.GONE);
            }
        } else {
            visitorCountTv.setVisibility(View.GONE);
        }

    }

    private void fetchFeedsList(final boolean reset) {

        // "-1" is the cursor for the first page. For later pages, findNextMomentId returns the id
        // of the last loaded moment.
        String lastMomentId = "-1";
        if (!reset) {
            lastMomentId = findNextMomentId();
        }
        // Pages hold up to 10 moments. The owner's feed uses the own-moments endpoint, and other
        // users' feeds use the id from profileInfo.
        Call<MomentListResponse> call = ServiceFactory.create(HeyNowFeedService.class).getMyMoments(lastMomentId, 10);
        if (!isMySelf()) {
            call = ServiceFactory.create(HeyNowFeedService.class).getMomentsListByUserId(profileInfo.getUser_info().getUserId(), lastMomentId, 10);
        }
        call.enqueue(getActivity(), new BizCallback<MomentListResponse>() {
            @Override
            public void onBizSuccess(MomentListResponse response) {
                if (!ActivityUtils.isActivityAlive(getActivity())) {
                    return;
                }
                // An empty first page clears the list and shows the empty view. An empty later
                // page falls to the else branch, where fewer than 10 results ends load-more.
                if (reset && response.getData().size() == 0) {
                    velrorixMomentsAdapter.setNewData(null);
                    velrorixMomentsAdapter.setEmptyView(getEmptyView());
                } else {
                    // Marks the pending load-more as done before adding data, so the footer goes
                    // back to idle.
                    velrorixMomentsAdapter.loadMoreComplete();
                    if (reset) {
                        // A reset starts date grouping fresh. Appending continues from the date of
                        // the last row already in the adapter, so a day split across pages does
                        // not get a second title.
                        velrorixMomentsAdapter.setNewData(getTitledList(MomentsListItemData.parse(response.getData()), false));
                    } else {
                        velrorixMomentsAdapter.addData(getTitledList(MomentsListItemData.parse(response.getData()), true));
                    }
                    // A page shorter than 10 is taken as the end. With 7 results the footer
                    // switches to its end state and stops requesting more.
                    if (response.getData().size() < 10) {
                        velrorixMomentsAdapter.loadMoreEnd();
                    }
                }

            }

            @Override
            public void onError(Call<MomentListResponse> call, ErrorInfo errorInfo) {
                super.onError(call, errorInfo);
                if (!ActivityUtils.isActivityAlive(getActivity())) {
                    return;
                }
                // A failed first page leaves the list as it was. A failed later page marks the
                // footer as failed so the adapter can offer a retry.
                if (!reset) {
                    velrorixMomentsAdapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Inserts a title row before each new date. Dates A, A, B give [title A, A, A, title B, B].
     * When appending after a last row dated B, new dates B, C give [B, title C, C].
     */
    public List<MomentsListItemData> getTitledList(List<MomentsListItemData> sourceList, boolean isAppend) {
        List<MomentsListItemData> momentsWithTimeLine = new ArrayList<>();
        String lastPostDate = "";
        if (isAppend && velrorixMomentsAdapter.getData().size() > 0) {
            lastPostDate = velrorixMomentsAdapter.getItem(velrorixMomentsAdapter.getData().size() - 1).getDate();
        }
        for (MomentsListItemData moment : sourceList) {
            if (!lastPostDate.equals(moment.getDate())) {
                MomentsListItemData momentWithDate = new MomentsListItemData(null, moment.getDate(), true);
                momentsWithTimeLine.add(momentWithDate);
                lastPostDate = momentWithDate.getDate();
            }
            momentsWithTimeLine.add(moment);
        }
        return momentsWithTimeLine;
    }

    /**
     * Inflated once and reused for every later empty result.
     */
    private View getEmptyView() {
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(R.layout.velrorix_feeds_empty, null);
            ImageView icon = emptyView.findViewById(R.id.icon);
            TextView emptyHint = emptyView.findViewById(R.id.hint);
            icon.setImageResource(R.mipmap.user_profile_feeds_empty);
            emptyHint.setText("");
        }
        return emptyView;
    }

    /**
     * 找到下一次开始的momenetId
     */
    private String findNextMomentId() {
        // Scans backward past date title rows, whose moment item is null. It returns the id of the
        // last real moment, or "-1" when there is none.
        if (velrorixMomentsAdapter.getData().size() == 0) {
            return "-1";
        }
        for (int i = velrorixMomentsAdapter.getData().size() - 1; i >= 0; i--) {
            if (velrorixMomentsAdapter.getData().get(i).getMomentItem() != null) {
                return velrorixMomentsAdapter.getData().get(i).getMomentItem().getMoment_id();
            }
        }
        return "-1";
    }

    /**
     * True only when signed in and the account id equals userId. Signed-out users never count as
     * the owner.
     */
    private boolean isMySelf() {
        if (AccountManager.isLogin()) {
            return AccountManager.getAccountId().equals(userId);
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the fragment reloads the profile and resets the feed to its first page
        // every time.
        fetchProfileInfoData(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registrations in onViewCreated and updateVisitorBtn, since mView outlives
        // this call.
        accountStateReceiver.unregister();
        if (notificationCountReceiver != null) {
            notificationCountReceiver.unregister();
        }
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Date title rows have no moment, so taps on them are ignored. Other rows open the moment
        // detail screen.
        MomentsListItemData item = (MomentsListItemData) adapter.getItem(position);
        if (item.getItemType() == MomentsListItemData.TYPE_TITLE) {
            return;
        }
        MomentDetailActivity.start(getActivity(), item.getMomentItem().getMoment_id());
    }

    /**
     * Opens a bottom comment popup for one moment with the background dimmed. It keeps a
     * per-moment draft, limits comments to 140 characters, and scrolls the list so the tapped icon
     * stays above the keyboard.
     */
    private void showPopupCommnet(View view, final String momentId) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.velrorix_layout_moment_edit_input, null);
        final CommentInputEdit inputComment = (CommentInputEdit) contentView.findViewById(R.id.et_discuss);
        final TextView tvCount = (TextView) contentView.findViewById(R.id.edit_txt_count);
        final VelrorixCommonProgressBar velrorixCommonProgressBar = (VelrorixCommonProgressBar) contentView.findViewById(R.id.sending_progress);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taps outside the popup close it. Returning false lets the event go on to normal
                // handling.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return false;
                }
                return false;
            }
        });
        // The window is dimmed to 60% before the popup shows, and onDismiss sets it back to full
        // opacity on every way the popup closes.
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
        // Anchored to the bottom with a transparent background, so only the input layout is drawn
        // over the dimmed window.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        inputComment.setCommentBackClickListener(new CommentInputEdit.OnCommentBackClickListener() {
            @Override
            public void onBackClicked() {
                // The input's back callback closes the popup and hides the keyboard together.
                popupWindow.dismiss();
                KeyboardUtil.hideKeyboard(inputComment);
            }
        });
        popupWindow.update();
        //弹出软键盘

        popupInputMethodWindow();

        inputComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows length over 140 and turns to the warning color once the limit
                // is passed, for example "145 / 140".
                tvCount.setText(s.toString().length() + " / " + 140);
                if (s.toString().length() > 140) {
                    tvCount.setTextColor(getResources().getColor(R.color.velrorix_input_warning));
                } else {
                    tvCount.setTextColor(getResources().getColor(R.color.velrorix_input_common));
                }
                // The draft is saved on every text change, keyed by moment id, so closing the
                // popup keeps what was typed.
                AccountManager.saveVelrorixMomentDraft(momentId, s.toString());
            }
        });
        // A saved draft is put back with the cursor at its end. Setting the text also fires the
        // watcher, which saves the same draft again.
        String draft = AccountManager.getVelrorixMomentDraft(momentId);
        if (draft.length() > 0) {
            inputComment.setText(draft);
            inputComment.setSelection(draft.length());
        }
        inputComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME send action and a hardware Enter key submit the comment.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    final String comment = inputComment.getText().toString().trim();
                    // Empty or whitespace-only text, and trimmed text over 140 characters, are
                    // rejected with a toast. Returning true keeps the popup open for editing.
                    if (comment == null || "".equals(comment)) {
                        ToastUtils.makeText(getActivity(), "").show();
                        return true;
                    } else {
                        if (comment.length() > 140) {
                            ToastUtils.makeText(getActivity(), "").show();
                            return true;
                        }
                    }
                    velrorixCommonProgressBar.setVisibility(View.VISIBLE);
                    MomentCommentRequest momentCommentRequest = new MomentCommentRequest(momentId, comment);
                    ServiceFactory.create(HeyNowFeedService.class).doSendComment(momentId, momentCommentRequest).enqueue(getActivity(), new BizCallback<BaseResponse>() {
                        @Override
                        public void onBizSuccess(BaseResponse data) {
                            // Drafts are cleared on success before the liveness check, so a sent
                            // comment's draft is removed even if the screen is already gone.
                            AccountManager.clearMomentDraft();
                            if (!ActivityUtils.isActivityAlive(getActivity())) {
                                return;
                            }
                            velrorixCommonProgressBar.setVisibility(View.GONE);
                            popupWindow.dismiss();
                        }

                        @Override
                        public void onError(Call<BaseResponse> call, ErrorInfo errorInfo) {
                            super.onError(call, errorInfo);
                            if (!ActivityUtils.isActivityAlive(getActivity())) {
                                return;
                            }
                            ToastUtils.makeText(getActivity(), "").show();
                            velrorixCommonProgressBar.setVisibility(View.GONE);
                        }
                    });
                    return true;
                }

                return false;
            }
        });
        // Scroll amount is the icon's screen y minus the keyboard height minus 90dp. With y 1500,
        // keyboard 800 and 90dp being 270px, the list scrolls 430px.
        int yPos = getY(view);
        int topViewHeight = DensityUtils.dp2px(getActivity(), 90);
        int keyboardHeight = KeyboardUtil.getKeyboardHeight(getActivity());
        recyclerView.smoothScrollBy(0, (yPos - keyboardHeight - topViewHeight));
    }

    /**
     * Changes the whole activity window's alpha and sets the dim-behind flag; calling it with 1f
     * undoes the dimming.
     */
    private void darkenBackground(Float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 弹出输入法窗口
     */
    private void popupInputMethodWindow() {
        // Posting with no delay runs the toggle after the current message, once the popup has been
        // shown and has focus.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);
    }

    /**
     * Returns the view's top edge in screen coordinates, the same space the keyboard height is
     * measured in.
     */
    private int getY(View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The row is looked up by adapter data position. Its moment id is read before deciding
        // which icon was tapped.
        MomentsListItemData item = (MomentsListItemData) adapter.getData().get(position);
        String moment_id = item.getMomentItem().getMoment_id();
        if (view.getId() == R.id.icon_comment) {
            showPopupCommnet(view, moment_id);
        } else if (view.getId() == R.id.icon_mention) {
            // The moment is stored in fields because the send happens later, from the picker's
            // callback.
            mentionMomentId = moment_id;
            momentDetail = item.getMomentItem();
            showMentionSelecteFragment();
        }
    }

    private void showMentionSelecteFragment() {
        // The picker opens in mention mode. Its callback holds the latest selection and sends the
        // mentions once the send button is tapped.
        final VelrorixSendMsgChooseFriendBottomSheetFragment bottomSheetFragment = VelrorixSendMsgChooseFriendBottomSheetFragment.newInstance(VelrorixSendMsgChooseFriendBottomSheetFragment.MODE_CHOOSE_MENTION_FRIENDS);
        if (bottomSheetFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(bottomSheetFragment).commit();
        }
        bottomSheetFragment.setCallBack(new VelrorixSendMsgChooseFriendBottomSheetFragment.FriendsChooseFragmentCallBack() {

            @Override
            public void onSelectedUserInfoChanged(List<SelectedUserInfo> selectedUserInfoList) {
                selectedMentionUserList = selectedUserInfoList;
            }

            @Override
            public void onSendBtnClicked() {
                // The sheet is dismissed with state loss allowed before sending, so closing it
                // cannot throw if the fragment state is already saved.
                bottomSheetFragment.dismissAllowingStateLoss();
                doSendMention();
            }
        });
        bottomSheetFragment.show(getChildFragmentManager(), "choose_mentions_fragment");
    }

    private void doSendMention() {
        // Sending with nothing selected does nothing.
        if (selectedMentionUserList == null || selectedMentionUserList.size() == 0)
            return;
        List<String> userIds = new ArrayList<>();
        for (SelectedUserInfo selectedUserInfo : selectedMentionUserList) {
            userIds.add(selectedUserInfo.getUserId());
        }
        MomentMentionUserListRequest momentMentionUserListRequest = new MomentMentionUserListRequest();
        momentMentionUserListRequest.setMentioned_user_ids(userIds);
        // The server records the mentions first. Only after success does each selected user get an
        // IM mention message carrying the stored moment detail.
        ServiceFactory.create(HeyNowFeedService.class).doMentionUsersForMoment(mentionMomentId, momentMentionUserListRequest).enqueue(getActivity(), new BizCallback<BaseResponse>() {
            @Override
            public void onBizSuccess(BaseResponse response) {
                for (SelectedUserInfo selectedUserInfo : selectedMentionUserList) {
                    MessageSender.sendMomentMention(selectedUserInfo.getUserId(), momentDetail, null);
                }
            }
        });
    }
}
