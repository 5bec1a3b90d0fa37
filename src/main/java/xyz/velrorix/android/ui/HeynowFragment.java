/*
 * Hosts a two-tab feed screen: a pager holding a friends feed and a mention feed, a tab strip
 * bound to that pager, a notification button with an unread badge, and a publish button.
 * onCreateView inflates the layout once and returns the cached view afterwards, and initViews
 * wires everything once the view exists. Both child fragments share one loading callback that
 * toggles a single progress bar. A notification-count receiver re-reads the event count from
 * AccountManager to refresh the badge. Scrolling the app bar fades the top title container in
 * proportion to how far the bar has collapsed.
 */
package xyz.velrorix.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import xyz.velrorix.android.R;
import xyz.velrorix.android.broadcast.VelrorixNotificationCountReceiver;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.ui.adapter.HeyNowFragmentAdapter;
import xyz.velrorix.android.ui.refresh.IRefreshLoadingCallBack;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.VelrorixCommonProgressBar;
import xyz.velrorix.android.ui.widget.VelrorixHeyNowTopMsgCard;
import xyz.velrorix.android.ui.widget.VelrorixNowPagerIndicator;
import xyz.velrorix.android.ui.widget.NoScrollViewPager;
import xyz.velrorix.android.ui.widget.ScaleTransitionPagerTitleView;
import xyz.velrorix.android.util2.DensityUtils;

public class HeynowFragment extends Fragment {
    /**
     * Cached root view, reused across onCreateView calls so the inflated hierarchy is not rebuilt
     * when the fragment's view is recreated.
     */
    private View mView;
    private NoScrollViewPager viewPager;
    private AppBarLayout mAppBarLayout;
    private RelativeLayout topTitileContainer;
    private ImageView mTitle;
    private String[] mTitleDataList;
    private VelrorixCommonProgressBar progressBar;
    private RelativeLayout rootView;
    private VelrorixHeyNowTopMsgCard visitCard;
    private VelrorixHeyNowTopMsgCard mentionCard;
    private HeyNowFragmentAdapter heyNowFragmentAdapter;
    private VelroRixCommonTitleBar titleBar;
    /**
     * Order matters here: index 0 is the friends feed and index 1 the mention feed, matching the
     * positions in mTitleDataList.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ImageView notifyBtn;
    private ImageView btnPublish;
    private TextView eventCountTv;
    private VelrorixNotificationCountReceiver notificationCountReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached view is detached from its previous parent before it is returned, because adding
        // a view that still has a parent throws IllegalStateException.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            return mView;
        }
        mView = inflater.inflate(R.layout.velrorix_fragment_layout_heynow,container,false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs whenever onViewCreated is called, including after the cached mView was returned,
        // and it reads every view through mView.
        initViews();

    }

    private void initViews() {
        mAppBarLayout = (AppBarLayout) mView.findViewById(R.id.hey_now_app_bar_layout);

        mTitle = (ImageView) mView.findViewById(R.id.title_view);

        viewPager = (NoScrollViewPager) mView.findViewById(R.id.viewPager);

        topTitileContainer = (RelativeLayout) mView.findViewById(R.id.top_title_main_container);

        // Tab titles; their order must match the fragments list, because a title's index is also
        // the page it selects.
        mTitleDataList = new String[]{getResources().getString(R.string.velrorix_hey_now_discover),
                getResources().getString(R.string.velrorix_hey_now_mention)};

        notifyBtn = mView.findViewById(R.id.btn_notify);
        notifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedsEventListActivity.start(getActivity());
            }
        });
        eventCountTv = mView.findViewById(R.id.msg_count);
        btnPublish = mView.findViewById(R.id.btn_publish);
        btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CameraRecordActivity.buildHeyNowIntent(getActivity());
                startActivity(intent);
                // Slides the camera screen in from the bottom and gives this screen the anim_no
                // exit animation.
                getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.anim_no);
            }
        });

        progressBar = (VelrorixCommonProgressBar) mView.findViewById(R.id.progress_view);

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and minus the total scroll
                // range when fully collapsed, so alpha runs from 1 down to 0. For example, a range
                // of 200 with an offset of -50 gives 1 - 50/200 = 0.75. Multiplying by 1.0 forces
                // floating-point division.
                topTitileContainer.setAlpha((float) (1.0 - Math.abs(verticalOffset) * 1.0 / appBarLayout.getTotalScrollRange()));
            }
        });

        // One callback shared by both child fragments, so either tab's loading state drives the
        // same progress bar. INVISIBLE keeps the bar's space in the layout.
        IRefreshLoadingCallBack callBack = new IRefreshLoadingCallBack() {
            @Override
            public void showLoading() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void hideLoading() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        };

        // Shows the current count once up front, so the badge is correct even before any update is
        // broadcast.
        updateEventCountTv();
        // Receiver registered against the activity; kept so onDestroyView can unregister it.
        notificationCountReceiver = new VelrorixNotificationCountReceiver() {
            @Override
            public void onNotificationCountUpdate() {
                updateEventCountTv();
            }
        };
        notificationCountReceiver.register(getActivity());

        FriendsHeyNowFragment friendsHeyNowFragment = new FriendsHeyNowFragment();
        friendsHeyNowFragment.bindCallBack(callBack);

        MentionFragment mentionFragment = new MentionFragment();
        mentionFragment.bindCallBack(callBack);
        fragments.clear();
        fragments.add(friendsHeyNowFragment);
        fragments.add(mentionFragment);


        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        heyNowFragmentAdapter = new HeyNowFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(heyNowFragmentAdapter);


        MagicIndicator indicator = (MagicIndicator) mView.findViewById(R.id.magicIndicator);
        CommonNavigator navigator = new CommonNavigator(getActivity());

        navigator.setScrollPivotX(0.8f);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleDataList == null ? 0 :mTitleDataList.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The second argument is true for even indices, so the two tabs get opposite
                // values of that flag.
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context, index % 2 == 0);

                simplePagerTitleView.setText(mTitleDataList[index]);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.tv_848484));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.tv_242424));
                // Titles are 24 in size and bold, anchored to the bottom, with 12 dp of padding on
                // each side and 4 dp below, converted to pixels.
                simplePagerTitleView.setTextSize(24);
                simplePagerTitleView.setGravity(Gravity.BOTTOM);
                simplePagerTitleView.setPadding(DensityUtils.dp2px(getActivity(), 12), 0, DensityUtils.dp2px(getActivity(), 12), DensityUtils.dp2px(getActivity(), 4));
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title selects its page; the ViewPagerHelper binding below
                        // keeps the indicator in step when the page changes by swipe or tap.
                        viewPager.setCurrentItem(index);
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                VelrorixNowPagerIndicator indicator = new VelrorixNowPagerIndicator(context);
                indicator.setMode(VelrorixNowPagerIndicator.MODE_EXACTLY);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                return indicator;
            }
        });
        indicator.setNavigator(navigator);
        // Connects pager scroll and selection events to the indicator after its navigator has been
        // set.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        notificationCountReceiver.unregister();
    }

    private void updateEventCountTv() {
        int count = AccountManager.getMomentEventCount();
        // Zero or less hides the badge, 1 to 99 shows the number, and anything larger shows "99+".
        // For example, 42 shows "42" and 150 shows "99+".
        if (count > 0) {
            String countText = String.valueOf(count);
            if (count > 99) {
                countText = "99+";
            }
            eventCountTv.setText(countText);
            eventCountTv.setVisibility(View.VISIBLE);
        } else {
            eventCountTv.setVisibility(View.GONE);
        }
    }

}
