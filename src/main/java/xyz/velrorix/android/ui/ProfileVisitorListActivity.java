/*
 * Shows a paged list of the user's profile visitor records, grouped under date headings, with
 * pull-to-refresh and load-more. Both gestures go through fetchDatas: a refresh asks for the first
 * page with cursor "-1", and load-more passes the id of the last real record already in the
 * adapter. Each page goes through getTitledList, which inserts date title rows, and then replaces
 * or extends the adapter data. After every non-empty page, the first record's id is sent as read;
 * on success the stored visit-log count is set to 0. Tapping a visitor row, but not a title row,
 * opens that visitor's profile.
 */
package xyz.velrorix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.FalsifyHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.network.SilentBizCallback;
import xyz.velrorix.android.network.ErrorInfo;
import xyz.velrorix.android.service.HeyNowFeedService;
import xyz.velrorix.android.service.request.LastReadRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.service.response.ProfileVisitorLogListResponse;
import xyz.velrorix.android.ui.adapter.VelrorixProfileVisitorAdapter;
import xyz.velrorix.android.ui.adapter.loadmore.MomentListLoadingMoreView;
import xyz.velrorix.android.ui.adapter.provider.visitor.ProfileVisitorListItemData;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.VelrorixCommonProgressBar;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.util2.EventTracker;

/**
 * The activity is its own item click listener; onItemClick below handles taps on both title rows
 * and visitor rows.
 */
public class ProfileVisitorListActivity extends VelroRixBaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private VelroRixCommonTitleBar titleBar;

    private VelrorixCommonProgressBar progressBar;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Holds title rows and visitor rows mixed in one list; findNextVisitLogId and getTitledList
     * both read this data back.
     */
    private VelrorixProfileVisitorAdapter velrorixVisisorAdapter;

    /**
     * Cached by getEmptyView so the empty layout is inflated at most once per activity.
     */
    private View emptyView;

    public static void start(Activity activity){
        activity.startActivity(buildIntent(activity));
    }

    public static Intent buildIntent(Activity activity){
        return new Intent(activity, ProfileVisitorListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_profile_visitor_list);
        initViews();
    }

    private void initViews() {
        titleBar = findViewById(R.id.titlebar);
        titleBar.setTitle("我的主页访客");
        titleBar.setLeftBack(this);

        progressBar = findViewById(R.id.progress_view);


        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recyclerview);


        velrorixVisisorAdapter = new VelrorixProfileVisitorAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(velrorixVisisorAdapter);


        velrorixVisisorAdapter.setEnableLoadMore(true);

        // Scrolling to the end of the list asks for the next page, using the last loaded record as
        // the cursor.
        velrorixVisisorAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                fetchDatas(false);
            }
        },recyclerView);
        refreshLayout.setRefreshHeader(new FalsifyHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                EventTracker.vibrate();
                fetchDatas(true);
            }
        });
        //如果在开始时一次性加载的item条数达不到一屏 则禁止上拉加载
        velrorixVisisorAdapter.disableLoadMoreIfNotFullPage();
        // A null animator turns off RecyclerView item animations, so appended pages and replaced
        // data appear without animating.
        recyclerView.setItemAnimator(null);
        velrorixVisisorAdapter.setLoadMoreView(new MomentListLoadingMoreView());
        velrorixVisisorAdapter.setOnItemClickListener(this);
        // The first load runs as a refresh, so it shows the progress bar and starts from cursor
        // "-1".
        fetchDatas(true);
    }


    /**
     * Loads one page of up to 10 records; isRefresh picks between replacing the list from the
     * start and appending after the last loaded record.
     */
    private void fetchDatas(final boolean isRefresh) {
        if (isRefresh) showLoadingIcon();
        String lastId = "-1";
        if (!isRefresh) {
            //列表中最后一条访客记录的id
            lastId = findNextVisitLogId();
        }
        // The page size 10 here must stay in step with the "< 10" end-of-list check below.
        ServiceFactory.create(HeyNowFeedService.class).doGetVisitorLogs(lastId, 10)
                .enqueue(ProfileVisitorListActivity.this, new BizCallback<ProfileVisitorLogListResponse>(this) {
                    @Override
                    public void onBizSuccess(ProfileVisitorLogListResponse response) {
                        // The response can arrive after the screen is gone, so it is dropped then
                        // rather than touching the views.
                        if(!ActivityUtils.isActivityAlive(ProfileVisitorListActivity.this)){
                            return;
                        }

                        // An empty first page shows the empty view; an empty load-more page falls
                        // through to the else branch, where loadMoreEnd stops further loading.
                        if (isRefresh && response.getData().size() == 0) {
                            velrorixVisisorAdapter.setEmptyView(getEmptyView());
                        } else {
                            velrorixVisisorAdapter.loadMoreComplete();
                            if (isRefresh) {
                                // needCheckLast is false, so the comparison starts from "" and the
                                // first record gets a heading; for dates A, A, B the list becomes
                                // title A, A, A, title B, B.
                                velrorixVisisorAdapter.setNewData(getTitledList(ProfileVisitorListItemData.parse(response.getData()), false));
                            } else {
                                // needCheckLast is true, so a page that continues the last loaded
                                // date adds no second heading for it.
                                velrorixVisisorAdapter.addData(getTitledList(ProfileVisitorListItemData.parse(response.getData()), true));
                            }
                            // A short page marks the end of the list; for example, 7 records after
                            // a request for 10 stops further load-more calls.
                            if (response.getData().size() < 10) {
                                velrorixVisisorAdapter.loadMoreEnd();
                            }
                            if(response.getData().size() > 0){
                                // Only the first record of each page is reported, and this happens
                                // for load-more pages as well as refreshes.
                                doRequestRead(response.getData().get(0).getVisitor_log_id());
                            }
                        }
                    }

                    @Override
                    public void onComplete(Call<ProfileVisitorLogListResponse> call) {
                        super.onComplete(call);
                        if(!ActivityUtils.isActivityAlive(ProfileVisitorListActivity.this)){
                            return;
                        }
                        // Only a refresh showed the progress bar, so only a refresh hides it.
                        if (isRefresh) {
                            hideLoadingIcon();
                        }
                    }

                    @Override
                    public void onError(Call<ProfileVisitorLogListResponse> call, ErrorInfo error) {
                        super.onError(call, error);
                        if(!ActivityUtils.isActivityAlive(ProfileVisitorListActivity.this)){
                            return;
                        }
                        if (isRefresh){
                            // A failed refresh keeps rows that are already shown and shows the
                            // network error view only when the list is empty.
                            if (isRefresh && velrorixVisisorAdapter.getData().size() == 0) {
                                //设置空的View  网络失败页面
                                velrorixVisisorAdapter.setEmptyView(getNetworkErrorView(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The retry in the error view reloads from the first page.
                                        fetchDatas(true);
                                    }
                                }));
                            }
                        } else {
                            // A failed load-more sets the adapter's load-more state to failed and
                            // leaves the list as it is.
                            velrorixVisisorAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Only a successful response is handled here, by setting the stored visit-log count to 0.
     */
    private void doRequestRead(String visitLogId) {
        LastReadRequest request = new LastReadRequest();
        ServiceFactory.create(HeyNowFeedService.class).doReadVisitors(visitLogId, request).enqueue(this, new SilentBizCallback<BaseResponse>() {
            @Override
            public void onBizSuccess(BaseResponse response) {
                AccountManager.updateVisitLogCount(0);
            }
        });

    }

    private void showLoadingIcon() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingIcon() {
        // The progress bar is hidden 500 ms later through a Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    /**
     * Inflated on first use and then returned as the same instance on every call.
     */
    private View getEmptyView() {
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(R.layout.velrorix_feeds_empty, null);
            ImageView icon = emptyView.findViewById(R.id.icon);
            TextView hint = emptyView.findViewById(R.id.hint);
            icon.setImageResource(R.mipmap.velrorix_event_list_empty);
            hint.setText("你是龙(●°u°●)」");
        }
        return emptyView;
    }

    /**
     * Walks backward past title rows, which have no visit log bean, to the last real record;
     * returns "-1", the same cursor a refresh uses, when there is none.
     */
    private String findNextVisitLogId() {
        String nextLogId = "-1";
        if (velrorixVisisorAdapter.getData().size() == 0) {
            return nextLogId;
        }
        for (int i = velrorixVisisorAdapter.getData().size() - 1; i >= 0; i--) {
            if (velrorixVisisorAdapter.getData().get(i).getVistLogBean() != null) {
                return velrorixVisisorAdapter.getData().get(i).getVistLogBean().getVisitor_log_id();
            }
        }
        return nextLogId;
    }


    /**
     * Builds a new list that places a date title row before each record whose date differs from
     * the date before it; with needCheckLast, the date of the adapter's last row is used as the
     * starting point.
     */
    public List<ProfileVisitorListItemData> getTitledList(List<ProfileVisitorListItemData> list, boolean needCheckLast) {
        String lastDateItem = "";
        List<ProfileVisitorListItemData> newList = new ArrayList<>();
        if (needCheckLast) {
            //如果列表中有数据 则取最后一条数据的日期用于对比
            if (velrorixVisisorAdapter.getData().size() > 0) {
                lastDateItem = velrorixVisisorAdapter.getItem(velrorixVisisorAdapter.getData().size() - 1).getDate();
            }
        }


        for (ProfileVisitorListItemData listItemData : list) {
            //日期变化时 插入一个日期标题item
            if (!lastDateItem.equals(listItemData.getDate())) {
                // Title rows carry a null bean and the title flag; findNextVisitLogId and
                // onItemClick rely on this to tell them apart from visitor rows.
                ProfileVisitorListItemData itemData = new ProfileVisitorListItemData(null, listItemData.getDate(), true);
                newList.add(itemData);
                lastDateItem = itemData.getDate();
            }

            newList.add(listItemData);
        }

        return newList;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ProfileVisitorListItemData listItemData = (ProfileVisitorListItemData) adapter.getItem(position);
        // Title rows have no bean, so they are skipped; visitor rows open the profile using the
        // user id from the record's user info.
        if (!listItemData.isTitle()) {
            //打开个人主页

            UserProfileActivityNew.start(this,listItemData.getVistLogBean().getUser_info().getUserId());
        }
    }
}
