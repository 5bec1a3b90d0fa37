/*
 * Shows the "mentioned" feed as a list of feed entries grouped under date header rows, with
 * pull-to-refresh and loading more on scroll. initViews wires the refresh header, the load-more
 * listener and a login receiver, and each of them ends in fetchDatas. fetchDatas picks a cursor
 * id, calls the feed service and, on success, passes the parsed entries through getTitledList into
 * the adapter. The adapter's data is the shared state: findNextFeedId and getTitledList both read
 * its last rows, so pages must be added in order. An optional IRefreshLoadingCallBack, set through
 * bindCallBack, is shown and hidden around refresh requests.
 */
package xyz.velrorix.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.FalsifyHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.broadcast.AccountStateReceiver;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.network.ErrorInfo;
import xyz.velrorix.android.service.HeyNowFeedService;
import xyz.velrorix.android.service.response.FeedListResponse;
import xyz.velrorix.android.ui.adapter.VelrorixMentionListAdapter;
import xyz.velrorix.android.ui.adapter.loadmore.MentionListLoadingMoreView;
import xyz.velrorix.android.ui.adapter.provider.moment.mention.MentionListItemData;
import xyz.velrorix.android.ui.refresh.IRefreshLoadingCallBack;
import xyz.velrorix.android.util.ActivityUtils;

public class MentionFragment extends VelrorixBaseFragment implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Kept across view recreations, so onCreateView inflates the layout once and returns the same
     * view after that.
     */
    View mContentView;

    private RefreshLayout refreshLayout;

    private VelrorixMentionListAdapter velrorixMentionListAdapter;

    private View emptyView;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    private View errorView;

    private IRefreshLoadingCallBack callBack;

    private AccountStateReceiver accountStateReceiver;

    public MentionFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            // Inflated without a parent, so nothing is attached here; the fragment host adds the
            // returned view itself.
            mContentView = inflater.inflate(R.layout.velrorix_layout_common_recyclerview_with_refresh_load, null);
        }
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews reads mContentView, which onCreateView has already set by the time this runs.
        initViews();
    }

    private void initViews() {

        refreshLayout = mContentView.findViewById(R.id.refreshLayout);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        velrorixMentionListAdapter = new VelrorixMentionListAdapter(getActivity());
        recyclerView = mContentView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(velrorixMentionListAdapter);

        refreshLayout.setRefreshHeader(new FalsifyHeader(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                fetchDatas(true);
            }
        });

        // Load-more asks fetchDatas(false), which continues from the last loaded feed id rather
        // than from the start.
        velrorixMentionListAdapter.setEnableLoadMore(true);
        velrorixMentionListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                fetchDatas(false);
            }
        }, recyclerView);
        velrorixMentionListAdapter.disableLoadMoreIfNotFullPage();
        // With no item animator, replacing or appending rows does not play the default change
        // animations.
        recyclerView.setItemAnimator(null);
        velrorixMentionListAdapter.setLoadMoreView(new MentionListLoadingMoreView());
        velrorixMentionListAdapter.setOnItemClickListener(this);
        velrorixMentionListAdapter.setOnItemChildClickListener(this);

        // Reloads from the start when the user logs in; logout changes nothing here. It is
        // registered here and unregistered in onDestroyView, so each view lifetime holds one
        // registration.
        accountStateReceiver = new AccountStateReceiver() {
            @Override
            public void onLogin() {
                fetchDatas(true);
            }

            @Override
            public void onLogout() {

            }
        };

        accountStateReceiver.register(getActivity());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        accountStateReceiver.unregister();
    }

    /**
     * Inflated on first use and reused for every later empty result.
     */
    private View getEmptyView() {
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(R.layout.velrorix_feeds_empty, null);
        }
        return emptyView;
    }

    /**
     * Walks backwards from the last row because date header rows carry no feed item. Example: rows
     * [header d1, A, B] return B's feed id. Returns "-1" when the list is empty or when no row has
     * a feed item.
     */
    private String findNextFeedId() {
        if (velrorixMentionListAdapter.getData().size() == 0) {
            return "-1";
        } else {
            for (int i = velrorixMentionListAdapter.getData().size() - 1; i >= 0; i--) {
                if (velrorixMentionListAdapter.getData().get(i).getFeedItem() != null) {
                    return velrorixMentionListAdapter.getData().get(i).getFeedItem().getFeed_id();
                }
            }
            return "-1";
        }
    }

    public void bindCallBack(IRefreshLoadingCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * A refresh shows the loading callback, scrolls to the top and requests with "-1". Load-more
     * uses the id from findNextFeedId, which is the same "-1" when nothing with a feed item is
     * loaded yet.
     */
    public void fetchDatas(final boolean refresh) {
        if (refresh) {
            if (callBack != null) callBack.showLoading();
            linearLayoutManager.scrollToPosition(0);
        }
        String id = (refresh ? "-1" : findNextFeedId());
        ServiceFactory.create(HeyNowFeedService.class)
                .getFeedsList("mentioned", id, "-1", 10)
                .enqueue(getActivity(), new BizCallback<FeedListResponse>(getActivity()) {
                    @Override
                    public void onBizSuccess(FeedListResponse feedListResponse) {
                        // The response can arrive after the activity is gone, so it returns before
                        // touching any view.
                        if (!ActivityUtils.isActivityAlive(MentionFragment.this.getActivity())) {
                            return;
                        }
                        // Ends the footer's loading state for both refresh and load-more
                        // responses.
                        velrorixMentionListAdapter.loadMoreComplete();
                        if (refresh && feedListResponse.getData().size() == 0) {
                            // 当前没有数据,展示成空
                            velrorixMentionListAdapter.setEmptyView(getEmptyView());
                        } else {
                            velrorixMentionListAdapter.loadMoreComplete();
                            if (refresh) {
                                // A refresh passes append false, so headers are rebuilt from
                                // scratch. Load-more passes true, so a page whose first date
                                // matches the last shown date gets no second header.
                                velrorixMentionListAdapter.setNewData(getTitledList(MentionListItemData.parse(feedListResponse.getData()), false));
                            } else {
                                velrorixMentionListAdapter.addData(getTitledList(MentionListItemData.parse(feedListResponse.getData()), true));
                            }
                            // An empty page after data is already shown marks the end of the list.
                            // The adapter then shows its end footer instead of asking for more.
                            if (velrorixMentionListAdapter.getData().size() > 0 && feedListResponse.getData().size() == 0) {
                                velrorixMentionListAdapter.loadMoreEnd();
                            }
                        }
                    }

                    @Override
                    public void onComplete(Call<FeedListResponse> call) {
                        super.onComplete(call);
                        // Only refreshes drive the loading callback; it is hidden 500 ms after the
                        // request completes.
                        if (refresh) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (callBack != null) callBack.hideLoading();
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onError(Call<FeedListResponse> call, ErrorInfo errorInfo) {
                        super.onError(call, errorInfo);
                        // The error view replaces the list only when a refresh fails with nothing
                        // shown. Its click retries a refresh, and a failed load-more leaves the
                        // list as it is.
                        if (refresh && velrorixMentionListAdapter.getData().size() == 0) {
                            velrorixMentionListAdapter.setEmptyView(getNetworkErrorView(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fetchDatas(true);
                                }
                            }));
                        }
                    }
                });
    }

    /**
     * Inserts a header row (null feed item, the date, true flag) before each run of equal dates.
     * Example with append false and dates [d1, d1, d2]: [H d1, d1, d1, H d2, d2]. With append true
     * and the last row dated d2, the page [d2, d3] becomes [d2, H d3, d3].
     */
    public List<MentionListItemData> getTitledList(List<MentionListItemData> list, boolean append) {
        List<MentionListItemData> titledList = new ArrayList<>();
        String date = "";
        if (append) {
            if (velrorixMentionListAdapter.getData().size() > 0) {
                // The last row is either a header or an item, and both carry a date, so either one
                // can seed the comparison.
                date = velrorixMentionListAdapter.getItem(velrorixMentionListAdapter.getData().size() - 1).getDate();
            }
        }
        for (MentionListItemData temp : list) {
            if (!date.equals(temp.getDate())) {
                MentionListItemData title = new MentionListItemData(null, temp.getDate(), true);
                titledList.add(title);
                date = title.getDate();
            }
            titledList.add(temp);
        }
        return titledList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while the adapter is empty, so returning to a filled list keeps its content
        // and position. initViews never fetches, so the first load starts here.
        if (velrorixMentionListAdapter.getData().size() == 0) {
            fetchDatas(true);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MentionListItemData item = (MentionListItemData) adapter.getItem(position);
        // Header rows have no feed item, so taps on them are ignored.
        if (item.getFeedItem() == null) return;
        MomentDetailActivity.start(getActivity(), item.getFeedItem().getMoment().getMoment_id());
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        MentionListItemData item = (MentionListItemData) adapter.getItem(position);
        // Both the avatar and the user name open the sponsor's profile.
        switch (view.getId()) {
            case R.id.avatar:
            case R.id.user_name:
                UserProfileActivityNew.start(getActivity(), item.getFeedItem().getSponsor().getUser_id());
                break;
        }
    }

}
