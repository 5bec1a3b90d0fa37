/*
 * Lists the users who viewed a moment. The moment id and viewer count come from the launching
 * intent, the count is used in the title, and the whole visitor list is loaded in one request with
 * no paging. Pull-to-refresh and the error view's retry repeat that same request. The progress bar
 * is shown for refreshes and hidden 500 ms after each request completes. Tapping a row opens that
 * viewer's profile.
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

import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.MomentVistLogBean;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.network.ErrorInfo;
import xyz.velrorix.android.service.HeyNowFeedService;
import xyz.velrorix.android.service.response.MomentVisitorLogListResponse;
import xyz.velrorix.android.ui.adapter.VelrorixMomentVisitorAdapter;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.VelrorixCommonProgressBar;
import xyz.velrorix.android.util.ActivityUtils;

public class MomentVisitorListActivity extends VelroRixBaseActivity implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Keys written by buildIntent and read back in initViews; both sides must use the same
     * strings.
     */
    private static final String KEY_MOMENT_VISITORS_COUNT = "moment_visitor_count";
    private static final String KEY_MOMENT_ID = "moment_id";

    private VelroRixCommonTitleBar titleBar;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private VelrorixCommonProgressBar progressBar;

    private VelrorixMomentVisitorAdapter momentVisisorAdapter;

    private View emptyView;

    private String momentId;

    public static void start(Activity activity, String moment_id, int visitors_count) {
        activity.startActivity(buildIntent(activity, moment_id, visitors_count));
    }

    /**
     * Public so callers can get the configured intent without starting the activity right away.
     */
    public static Intent buildIntent(Activity activity, String moment_id, int visitors_count) {
        Intent intent = new Intent(activity, MomentVisitorListActivity.class);
        intent.putExtra(KEY_MOMENT_VISITORS_COUNT, visitors_count);
        intent.putExtra(KEY_MOMENT_ID, moment_id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_moment_detail_visitor_list);
        initViews();
    }

    private void initViews() {

        // Defaults to 0 when the extra is missing. The title shows this passed-in number, not the
        // size of the loaded list; for example 12 gives "12 人看过".
        int visitors_count = getIntent().getIntExtra(KEY_MOMENT_VISITORS_COUNT, 0);
        momentId = getIntent().getStringExtra(KEY_MOMENT_ID);

        titleBar =  (VelroRixCommonTitleBar)findViewById(R.id.titlebar);
        titleBar.setTitle(String.format("%s 人看过", String.valueOf(visitors_count)));
        titleBar.setLeftBack(MomentVisitorListActivity.this);

        progressBar = (VelrorixCommonProgressBar) findViewById(R.id.progress_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);


        momentVisisorAdapter = new VelrorixMomentVisitorAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(momentVisisorAdapter);

        refreshLayout.setRefreshHeader(new FalsifyHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                fetchDatas(true);
            }
        });

        recyclerView.setItemAnimator(null);
        momentVisisorAdapter.setOnItemClickListener(this);
        // Starts the first load as soon as the views are wired.
        fetchDatas(true);
    }

    /**
     * Every call in this class passes true, so each request shows the progress bar first.
     */
    private void fetchDatas(final boolean isRefresh) {
        if (isRefresh) {
            showLoadingIcon();
        }
        ServiceFactory.create(HeyNowFeedService.class)
                .getMomentVisitorList(momentId)
                .enqueue(MomentVisitorListActivity.this, new BizCallback<MomentVisitorLogListResponse>(MomentVisitorListActivity.this) {
                    @Override
                    public void onBizSuccess(MomentVisitorLogListResponse momentVisitorLogListResponse) {
                        // Ignores a response that arrives after the activity is no longer alive.
                        if (!ActivityUtils.isActivityAlive(MomentVisitorListActivity.this)) {
                            return;
                        }
                        // An empty result shows the empty view; any other result replaces the
                        // adapter's data as a whole.
                        if (momentVisitorLogListResponse.getData().size() == 0) {
                            momentVisisorAdapter.setEmptyView(getEmptyView());
                        } else {
                            momentVisisorAdapter.setNewData(momentVisitorLogListResponse.getData());
                        }
                    }

                    @Override
                    public void onComplete(Call<MomentVisitorLogListResponse> call) {
                        super.onComplete(call);
                        // Hides the progress bar after each completion, whatever isRefresh is.
                        hideLoadingIcon();
                    }

                    @Override
                    public void onError(Call<MomentVisitorLogListResponse> call, ErrorInfo errorInfo) {
                        super.onError(call, errorInfo);
                        // Shows the error view only when nothing has been loaded yet; its click
                        // retries the full request.
                        if (isRefresh && momentVisisorAdapter.getData().size() == 0) {
                            momentVisisorAdapter.setEmptyView(getNetworkErrorView(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fetchDatas(true);
                                }
                            }));
                        }
                    }
                });
    }

    private void showLoadingIcon() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingIcon() {
        // The Handler is bound to the calling thread's looper, and the 500 ms delay keeps the bar
        // visible briefly after fast responses.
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
     * Inflated once, with the icon and hint set for this screen, then reused for later empty
     * results.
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

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter's items are MomentVistLogBean, and the viewer's user id selects the profile
        // to open.
        UserProfileActivityNew.start(MomentVisitorListActivity.this, ((MomentVistLogBean)adapter.getItem(position)).getViewer().getUser_id());
    }
}
