/*
 * Shows the user's moment events in a pull-to-refresh list that pages ten events at a time,
 * inserting a date header row wherever the date changes. fetchDatas drives both refresh and
 * load-more: it picks an event id cursor and calls doGetMyEventsList. Its callback replaces or
 * appends adapter data through getTitledList, switches to an empty or network-error view, and ends
 * or fails load-more. After each non-empty page, the first event's id goes to doRequestRead, whose
 * success sets the stored moment event count to 0. Row taps open the moment's detail screen;
 * avatar taps open the event sponsor's profile.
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
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.network.SilentBizCallback;
import xyz.velrorix.android.network.ErrorInfo;
import xyz.velrorix.android.service.HeyNowFeedService;
import xyz.velrorix.android.service.request.LastReadRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.service.response.FeedsEventsListResponse;
import xyz.velrorix.android.ui.adapter.VelrorixEventListAdapter;
import xyz.velrorix.android.ui.adapter.loadmore.MomentListLoadingMoreView;
import xyz.velrorix.android.ui.adapter.provider.moment.event.FeedEventListItemData;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.VelrorixCommonProgressBar;
import xyz.velrorix.android.util2.EventTracker;

/**
 * @Note Activity showing the list of moment events (likes, comments, mentions)
 */

public class FeedsEventListActivity extends VelroRixBaseActivity implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private VelroRixCommonTitleBar titleBar;
    private VelrorixCommonProgressBar progressBar;
    private RecyclerView recyclerView;
    private VelrorixEventListAdapter velrorixEventListAdapter;
    private RefreshLayout refreshLayout;
    private View emptyView;

    /**
     * Opens this screen from the given activity with no extras. buildIntent returns the same
     * intent for callers that start it themselves.
     */
    public static void start(Activity activity) {
        activity.startActivity(buildIntent(activity));
    }

    public static Intent buildIntent(Activity activity) {
        return new Intent(activity, FeedsEventListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_events_list);
        initViews();
    }

    private void initViews() {
        titleBar = (VelroRixCommonTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("消息通知");
        titleBar.setLeftBack(this);
        progressBar = (VelrorixCommonProgressBar) findViewById(R.id.progress_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        velrorixEventListAdapter = new VelrorixEventListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(velrorixEventListAdapter);
        velrorixEventListAdapter.setEnableLoadMore(true);
        // Reaching the list end calls fetchDatas(false), which pages on from the last event id
        // already in the adapter.
        velrorixEventListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                fetchDatas(false);
            }
        }, recyclerView);
        refreshLayout.setRefreshHeader(new FalsifyHeader(this));
        // A pull calls fetchDatas(true), which restarts from the first page and replaces the shown
        // rows.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                EventTracker.vibrate();
                fetchDatas(true);
            }
        });
        velrorixEventListAdapter.disableLoadMoreIfNotFullPage();
        // A null item animator turns off the animations that would otherwise play when rows are
        // replaced or appended.
        recyclerView.setItemAnimator(null);
        velrorixEventListAdapter.setLoadMoreView(new MomentListLoadingMoreView());
        velrorixEventListAdapter.setOnItemClickListener(this);
        velrorixEventListAdapter.setOnItemChildClickListener(this);
        // The initial load runs as a refresh, so the progress bar shows and the adapter gets the
        // first page as new data.
        fetchDatas(true);
    }

    private void fetchDatas(final boolean isRefresh) {
        if (isRefresh) {
            showLoadingIcon();
        }

        // Page with event_id
        // Whether request the latest or fetch the next page
        String nextEventId = isRefresh ? "-1" : findNextEventId();

        // The cursor is "-1" for a refresh, otherwise the id of the last event shown. Together
        // with the page size of 10, it asks the service for the next ten events.
        HeyNowFeedService heyNowService = ServiceFactory.create(HeyNowFeedService.class);
        Call<FeedsEventsListResponse> getMyEventsListResponseCall = heyNowService.doGetMyEventsList(nextEventId, 10);

        getMyEventsListResponseCall.enqueue(this, new BizCallback<FeedsEventsListResponse>(FeedsEventListActivity.this) {
            @Override
            public void onBizSuccess(FeedsEventsListResponse response) {
                // Each callback returns early if the activity is no longer alive, because the
                // adapter and views it touches belong to that activity.
                if (!ActivityUtils.isActivityAlive(FeedsEventListActivity.this)) {
                    return;
                }
                // Only an empty first page shows the empty view. An empty load-more page takes the
                // else branch, appends nothing, and since 0 is below 10 it ends load-more.
                if (isRefresh && response.getData().size() == 0) {
                    //first page without data, set empty view here
                    velrorixEventListAdapter.setEmptyView(getEmptyView());
                } else {
                    velrorixEventListAdapter.loadMoreComplete();
                    if (isRefresh) {
                        // A refresh builds headers from scratch. A load-more passes true, so
                        // getTitledList continues from the date of the adapter's last row.
                        velrorixEventListAdapter.setNewData(
                                getTitledList(FeedEventListItemData.parse(response.getData()), false));
                    } else {
                        velrorixEventListAdapter.addData(
                                getTitledList(FeedEventListItemData.parse(response.getData()), true));
                    }
                    // A short page, for example 7 of the requested 10, means nothing is left to
                    // fetch, so the load-more footer is ended.
                    if (response.getData().size() < 10) {
                        velrorixEventListAdapter.loadMoreEnd();
                    }
                    if (response.getData().size() > 0) {
                        //The first one is the last read data.
                        doRequestRead(response.getData().get(0).getEvent_id());
                    }
                }
            }

            @Override
            public void onComplete(Call<FeedsEventsListResponse> call) {
                super.onComplete(call);
                if (!ActivityUtils.isActivityAlive(FeedsEventListActivity.this)) {
                    return;
                }
                // Only refreshes showed the progress bar, so only they hide it here.
                if (isRefresh) {
                    hideLoadingIcon();
                }
            }

            @Override
            public void onError(Call<FeedsEventsListResponse> call, ErrorInfo errorInfo) {
                super.onError(call, errorInfo);
                if (!ActivityUtils.isActivityAlive(FeedsEventListActivity.this)) {
                    return;
                }
                // A failed refresh keeps any rows already shown; only an empty list switches to
                // the error view, whose click retries the refresh. A failed load-more marks the
                // footer as failed instead.
                if (isRefresh) {
                    if (velrorixEventListAdapter.getData().size() == 0) {
                         velrorixEventListAdapter.setEmptyView(getNetworkErrorView(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fetchDatas(true);
                            }
                        }));
                    }
                } else {
                    velrorixEventListAdapter.loadMoreFail();
                }
            }
        });
    }

    private void doRequestRead(String eventId) {
        // The body is a fresh LastReadRequest, and the event id travels as the call's first
        // argument.
        LastReadRequest request = new LastReadRequest();

        Call<BaseResponse> doReadEventsCall = ServiceFactory.create(HeyNowFeedService.class)
                .doReadEvents(eventId, request);
        doReadEventsCall.enqueue(this, new SilentBizCallback<BaseResponse>() {
            @Override
            public void onBizSuccess(BaseResponse data) {
                // Runs only on success, so a failed read call leaves the stored moment event count
                // unchanged.
                AccountManager.updateMomentEventCount(0);
            }
        });
    }

    private void showLoadingIcon() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingIcon() {
        // The progress bar stays visible for 500 ms after the response. The Handler binds to the
        // calling thread's Looper, so this must be called on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    private View getEmptyView() {
        // Inflated once and cached in emptyView, so repeated empty refreshes reuse the same view
        // and its icon and hint.
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(R.layout.velrorix_feeds_empty, null);
            ImageView icon = (ImageView) emptyView.findViewById(R.id.icon);
            TextView hint = (TextView) emptyView.findViewById(R.id.hint);
            icon.setImageResource(R.mipmap.velrorix_event_list_empty);
            hint.setText("你是龙(●°u°●)」");
        }
        return emptyView;
    }

    /**
     * Walks back from the last row and returns the event id of the nearest row that has an event
     * bean. It falls back to "-1", the same cursor a refresh uses, when the list is empty or no
     * row has a bean.
     */
    private String findNextEventId() {
        if (velrorixEventListAdapter.getData().size() == 0) {
            return "-1";
        }

        for (int i = velrorixEventListAdapter.getData().size() - 1; i >= 0; i--) {
            if (velrorixEventListAdapter.getData().get(i).getEventBean() != null) {
                return velrorixEventListAdapter.getData().get(i).getEventBean().getEvent_id();
            }
        }
        return "-1";
    }

    /**
     * @param data need to calculate title data list
     * @Note To display which date the feeds belong to
     */
    public List<FeedEventListItemData> getTitledList(List<FeedEventListItemData> data, boolean isLoadmore) {
        List<FeedEventListItemData> result = new ArrayList<>();
        String lastDate = "";
        // On load-more, the loop starts from the adapter's last row date, so a page that continues
        // the same day adds no new header.
        if (isLoadmore && velrorixEventListAdapter.getData().size() > 0) {
            lastDate = velrorixEventListAdapter.getItem(velrorixEventListAdapter.getData().size() - 1).getDate();
        }
        for (FeedEventListItemData feedEventListItemData : data) {
            // A header row goes before each item whose date differs from the one before it. For
            // dates A, A, B on a refresh this yields header A, A, A, header B, B.
            if (!lastDate.equals(feedEventListItemData.getDate())) {
                FeedEventListItemData content = new FeedEventListItemData(null, feedEventListItemData.getDate(), true);
                result.add(content);
                lastDate = content.getDate();
            }
            result.add(feedEventListItemData);
        }
        return result;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        FeedEventListItemData item = (FeedEventListItemData) adapter.getItem(position);
        // Header rows ignore taps; every other row opens the moment's detail screen.
        if (!item.isTitle()) {
            // for a comment event, pass the whole moment to the detail activity
            if (item.getItemType() == FeedEventListItemData.TYPE_COMMENT) {
                MomentDetailActivity.start(FeedsEventListActivity.this, item.getEventBean().getMoment());
            } else {
                // Start detail activity by moment id
                MomentDetailActivity.start(FeedsEventListActivity.this, item.getEventBean().getMoment().getMoment_id());
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        FeedEventListItemData item = (FeedEventListItemData) adapter.getItem(position);
        // Any of the three avatar ids opens the profile of the row's sponsor; taps on other child
        // views do nothing.
        if (view.getId() == R.id.event_like_avatar || view.getId() == R.id.event_comment_avatar || view.getId() == R.id.event_mention_avatar) {
            UserProfileActivityNew.start(this, item.getEventBean().getSponsor().getUser_id());
        }
    }
}
