/*
 * Shows the user's friends as a list split into letter sections, with a search box. Three cards at
 * the top open pending friend requests, adding a friend by code, and sharing the user's own card.
 * updateFriendsList reads friends from the database and gives each one a UserModel whose remark,
 * signature and background hold PinyinUtil keys. It then sorts them and keeps the result in
 * allFriendsList. filterFriends filters that list by the search text and turns it into header and
 * friend sections for the adapter. Reloads run on every onResume and whenever FriendsEventReceiver
 * reports an add, delete or sync.
 */
package xyz.velrorix.android.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.raizlabs.android.dbflow.rx2.language.RXSQLite;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.broadcast.FriendsEventReceiver;
import xyz.velrorix.android.db.entity.FriendModel;
import xyz.velrorix.android.db.entity.UserModel;
import xyz.velrorix.android.notify.MessageCountManager;
import xyz.velrorix.android.notify.NewFriendsListener;
import xyz.velrorix.android.util2.PinyinUtil;
import xyz.velrorix.android.util2.StringUtils;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.ui.adapter.FriendsListAdapter;
import xyz.velrorix.android.ui.adapter.MyFriendListSection;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;

public class VelrorixFriendsNewFragment extends VelrorixBaseFragment implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private View mView;
    VelroRixCommonTitleBar titleBar;
    private View cancelBtn;
    TextView newFriendsCount;
    private View btnNewFriendsContainer, btnFindFriendsContainer, btnInviteFriendsContainer;
    private VelrorixAddNewFriendsBottomSheetFragment addnewFriendsBottomSheetFragment;
    private VelrorixAddFriendByIdBottomSheetFragment addFriendByIdBottomSheetFragment;

    private RecyclerView recyclerView;
    private View searchEmptyView;
    private TextView searchEditTv;
    private FriendsListAdapter addFriendsAdapter;
    /**
     * Full sorted friend list that every search filters from. Each updateFriendsList replaces it
     * as a whole; this class never edits it in place.
     */
    private List<FriendModel> allFriendsList = new ArrayList<>();
    /**
     * Kept in a field so the same listener instance can be unregistered in onDestroy.
     */
    private NewFriendsListener newFriendsRqCountUpdateListener;
    private FriendsEventReceiver friendsEventReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in mView and reused when the view is created again. A View
        // can have only one parent, so it is detached from its previous parent before being
        // returned.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            return mView;
        }
        mView = inflater.inflate(R.layout.velrorix_layout_friends_new_fragment, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = view.findViewById(R.id.titlebar);
        titleBar.setTitleBackgroundColor(R.color.velrorix_transparent);
        titleBar.setTitle("");
        titleBar.removeAllButtons(VelroRixCommonTitleBar.BTN_LEFT);
        titleBar.removeAllButtons(VelroRixCommonTitleBar.BTN_RIGHT);
        recyclerView = mView.findViewById(R.id.recyclerview);
        searchEditTv = mView.findViewById(R.id.edit_search);
        searchEmptyView = mView.findViewById(R.id.empty_view);
        cancelBtn = mView.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which calls filterFriends with an
                // empty key and so brings back the full list.
                searchEditTv.setText("");
                searchEditTv.clearFocus();
                cancelBtn.setVisibility(View.GONE);
                KeyboardUtil.hideKeyboard(searchEditTv);
            }
        });

        // Dropping focus at the start keeps the cancel button hidden, because the focus listener
        // in bindData shows it only when the box gains focus.
        searchEditTv.clearFocus();

        initTopBtns();
        bindData();
    }

    private void initTopBtns() {
        // All three cards use the same item layout, so icon, title and count are looked up inside
        // each container rather than in mView.
        btnNewFriendsContainer = mView.findViewById(R.id.new_friends_btn_container);
        btnFindFriendsContainer = mView.findViewById(R.id.search_friends_btn_container);
        btnInviteFriendsContainer = mView.findViewById(R.id.share_my_info_btn_container);
        ImageView icon = btnNewFriendsContainer.findViewById(R.id.top_card_icon);
        TextView title = btnNewFriendsContainer.findViewById(R.id.top_card_title);
        newFriendsCount = btnNewFriendsContainer.findViewById(R.id.msg_count);
        icon.setImageResource(R.mipmap.velrorix_friends_new_friends_icon);
        title.setText(R.string.velrorix_friends_top_btn_new_friends);

        //读取未处理的好友请求数并更新它
        updateMsgCount(MessageCountManager.INSTANCE.getNewFriendsRqCount());
        //实时更新未处理的好友请求数
        MessageCountManager.INSTANCE.unRegisterMsgCountUpdateListener(newFriendsRqCountUpdateListener);
        newFriendsRqCountUpdateListener = new NewFriendsListener() {
            @Override
            public void onNewFriends(int count) {
                updateMsgCount(count);
            }
        };
        // Registered here, in place of the one an earlier view registered, and unregistered in
        // onDestroy. In between, every count pushed by MessageCountManager goes through
        // updateMsgCount.
        MessageCountManager.INSTANCE.registerNewFriendsRqUpdateListener(newFriendsRqCountUpdateListener);

        btnNewFriendsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewFriendsRequest();
            }
        });

        icon = btnFindFriendsContainer.findViewById(R.id.top_card_icon);
        title = btnFindFriendsContainer.findViewById(R.id.top_card_title);
        icon.setImageResource(R.mipmap.velrorix_friends_search_icon);
        title.setText(R.string.velrorix_friends_top_btn_search_by_id);
        btnFindFriendsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddFriendsById();
            }
        });

        icon = btnInviteFriendsContainer.findViewById(R.id.top_card_icon);
        title = btnInviteFriendsContainer.findViewById(R.id.top_card_title);
        icon.setImageResource(R.mipmap.velrorix_friends_invite_icon);
        btnInviteFriendsContainer.findViewById(R.id.small_icon).setVisibility(View.VISIBLE);
        title.setText(R.string.velrorix_friends_top_btn_invite);
        btnInviteFriendsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current account's avatar, nickname and HeyCode to the card dialog.
                // AccountManager.getAccount() is read on each click, so the values are current at
                // tap time.
                VelrorixCardDialogActivity.start(getActivity(),AccountManager.getAccount().getAvatar(),
                        AccountManager.getAccount().getNickname(),AccountManager.getAccount().getHeyCode());
            }
        });
    }

    /**
     * Positive counts show as a badge; zero or negative clears the text and hides it. For example,
     * 3 shows "3" and 0 hides the badge.
     */
    private void updateMsgCount(int msgCount){
        if(msgCount>0){
            newFriendsCount.setText(String.valueOf(msgCount));
            newFriendsCount.setVisibility(View.VISIBLE);
        }else {
            newFriendsCount.setText("");
            newFriendsCount.setVisibility(View.GONE);
        }
    }

    private void bindData() {
        // The adapter starts empty. Data arrives when updateFriendsList completes, which onResume
        // triggers.
        addFriendsAdapter = new FriendsListAdapter(R.layout.velrorix_layout_item_friends_list_item,
                R.layout.velrorix_layout_item_friends_header_item,new ArrayList<MyFriendListSection>());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(addFriendsAdapter);
        recyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1092)
                .enableDivider(false)
                .disableHeaderClick(true)
                .create());
        addFriendsAdapter.setOnItemClickListener(this);
        addFriendsAdapter.setOnItemChildClickListener(this);
        // Every edit runs filterFriends again over allFriendsList with the whole current text, so
        // results never depend on earlier searches.
        searchEditTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterFriends(s.toString());
            }
        });
        // Only gaining focus is handled here; the cancel button's own click handler hides it
        // again.
        searchEditTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    cancelBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        // Add, delete and sync events all trigger a full reload from the database rather than
        // patching allFriendsList.
        friendsEventReceiver = new FriendsEventReceiver() {
            @Override
            public void onAddFriends() {
                updateFriendsList();
            }

            @Override
            public void onDelFriends() {
                updateFriendsList();
            }

            @Override
            public void onSyncFriends() {
                updateFriendsList();
            }
        };
        friendsEventReceiver.register(getActivity());
    }

    /**
     * Filters allFriendsList by keys, builds header and friend sections, and shows them on the
     * main thread. It reads whatever allFriendsList holds at call time, so a search before the
     * first reload sees an empty list.
     */
    private void filterFriends(final String keys){
        Observable.fromIterable(allFriendsList)
                .subscribeOn(Schedulers.computation())
                .filter(new Predicate<FriendModel>() {
                    @Override
                    public boolean test(FriendModel friendModel) throws Exception {
                        // A blank key lets every friend through; this is how updateFriendsList and
                        // the cancel button show the full list.
                        if (StringUtils.isBlank(keys)) {
                            return true;
                        }
                        // Matching is a case-insensitive substring test. The lowered key is
                        // checked against the nickname, then against the three PinyinUtil-derived
                        // strings that updateFriendsList stored in remark, background and
                        // signature. The first hit keeps the friend.
                        String key = keys.toLowerCase();
                        //nickname
                        if (friendModel.getUser().getNickname().toLowerCase().contains(key)) {
                            return true;
                        }
                        //remark
                        if (friendModel.getUser().getRemark().toLowerCase().contains(key)) {
                            return true;
                        }
                        if (friendModel.getUser().getBackground().toLowerCase().contains(key)) {
                            return true;
                        }
                        if (friendModel.getUser().getSignature().toLowerCase().contains(key)) {
                            return true;
                        }
                        return false;
                    }
                })
                .toList()
                .map(new Function<List<FriendModel>, List<MyFriendListSection>>() {
                    @Override
                    public List<MyFriendListSection> apply(List<FriendModel> friendModels) throws Exception {
                        // A header is added each time the remark (the first-letter key) differs
                        // from the previous friend's. This groups correctly only because the list
                        // arrives sorted by that key. For example, remarks A, A, B give header A,
                        // friend, friend, header B, friend.
                        List<MyFriendListSection> sectionList = new ArrayList<>();
                        String tag = "";
                        for (FriendModel friend :
                                friendModels) {
                            if (!tag.equals(friend.getUser().getRemark())) {
                                tag = friend.getUser().getRemark();
                                sectionList.add(new MyFriendListSection(true, tag));
                            }
                            sectionList.add(new MyFriendListSection(friend));
                        }
                        return sectionList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<MyFriendListSection>>() {
                    @Override
                    public void onSuccess(List<MyFriendListSection> sectionList) {
                        // An empty result shows the search-empty view only when a key was typed,
                        // and the old adapter data stays while the list is hidden. With a blank
                        // key, an empty friend list still shows the empty list rather than the
                        // search-empty view.
                        if (sectionList.size() == 0 && !StringUtils.isBlank(keys)) {
                            searchEmptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            searchEmptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            addFriendsAdapter.setNewData(sectionList);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    /**
     * Reloads every FriendModel row, adds search keys to each and sorts them, then stores the list
     * on the main thread and shows it unfiltered.
     */
    private void updateFriendsList(){
        RXSQLite.rx(
                SQLite.select()
                        .from(FriendModel.class)
        )
                .queryList()
                .map(new Function<List<FriendModel>, List<FriendModel>>() {
                    @Override
                    public List<FriendModel> apply(List<FriendModel> friendModels) throws Exception {
                        for (FriendModel friend :
                                friendModels) {
                            // Each friend gets a new UserModel built from its userId, replacing
                            // any user object it already had. The nickname read after normalize()
                            // is the source of all three search keys.
                            UserModel user = new UserModel();
                            user.setUserId(friend.getUserId());
                            user.load();
                            // remark holds the toFirstLetter result used for sorting and section
                            // headers. signature holds the toPinyin result and background the
                            // toPinyinInitials result; both serve only as search text here.
                            user.setRemark(PinyinUtil.toFirstLetter(user.getNickname()));
                            user.setSignature(PinyinUtil.toPinyin(user.getNickname()));
                            user.setBackground(PinyinUtil.toPinyinInitials(user.getNickname()));
                            friend.setUser(user);
                        }
                        Collections.sort(friendModels, new Comparator<FriendModel>() {
                            @Override
                            public int compare(FriendModel o1, FriendModel o2) {
                                // A friend whose user is null sorts first when it is o1. Otherwise
                                // lettered remarks compare as strings and "#" sorts after any
                                // letter. For example, "A" vs "C" gives a negative value so A
                                // comes first, and "#" vs "C" returns 1 so "#" goes last.
                                if (o1.getUser() == null) {
                                    return -1;
                                }
                                if (!"#".equals(o1.getUser().getRemark()) && !"#".equals(o2.getUser().getRemark())) {
                                    return o1.getUser().getRemark().compareTo(o2.getUser().getRemark());
                                } else {
                                    if ("#".equals(o1.getUser().getRemark())) {
                                        return "#".equals(o2.getUser().getRemark()) ? 0 : 1;
                                    } else if ("#".equals(o2.getUser().getRemark())) {
                                        return -1;
                                    } else {
                                        return -1;
                                    }
                                }
                            }
                        });

                        return friendModels;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<FriendModel>>() {
                    @Override
                    public void onSuccess(List<FriendModel> friendModels) {
                        // The new list replaces the old reference and the view resets to the full
                        // list, so text still in the search box is not applied again here.
                        allFriendsList = friendModels;
                        filterFriends("");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made while the fragment was not visible.
        updateFriendsList();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only taps on the avatar open the friend's info card; header rows carry no friend and are
        // skipped.
        if (view.getId() == R.id.avatar) {
            MyFriendListSection friend = (MyFriendListSection) adapter.getItem(position);
            if (!friend.isHeader) {
                startActivity(VelrorixFriendsInfoCardActivity.buildIntent(getActivity(), friend.t.getUserId(),VelrorixFriendsInfoCardActivity.FROM_TYPE_FRIENDS));
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A tap elsewhere on a row opens a private RongIM conversation keyed by the friend's
        // userId and titled with the nickname.
        MyFriendListSection friend = (MyFriendListSection) adapter.getItem(position);
        if (friend.isHeader) {
            return;
        }
        RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.PRIVATE,
                friend.t.getUserId(), friend.t.getUser().getNickname());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        friendsEventReceiver.unregister();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener from initTopBtns so MessageCountManager stops calling into this
        // fragment's views.
        MessageCountManager.INSTANCE.unRegisterMsgCountUpdateListener(newFriendsRqCountUpdateListener);
    }

    public void showNewFriendsRequest(){
        // One bottom sheet instance is created on first use and reused. If it is still added, a
        // transaction on the child fragment manager runs on it before show is called again with
        // the same tag.
        if(null==addnewFriendsBottomSheetFragment){
            addnewFriendsBottomSheetFragment = VelrorixAddNewFriendsBottomSheetFragment.newInstance();
        }
        if(addnewFriendsBottomSheetFragment.isAdded()){
            getChildFragmentManager().beginTransaction().remove(addnewFriendsBottomSheetFragment).commit();
        }
        addnewFriendsBottomSheetFragment.show(getChildFragmentManager(), "add_new_friends_bottom_sheet_fragment");
    }

    public void showAddFriendsById(){
        // Unlike the new-friends sheet, a fresh instance is made on every call, and its input is
        // reset before showing.
        addFriendByIdBottomSheetFragment = VelrorixAddFriendByIdBottomSheetFragment.newInstance();
        if(addFriendByIdBottomSheetFragment.isAdded()){
            getChildFragmentManager().beginTransaction().remove(addFriendByIdBottomSheetFragment).commit();
        }
        addFriendByIdBottomSheetFragment.resetInputCode();
        addFriendByIdBottomSheetFragment.show(getChildFragmentManager(), "add_friend_by_id");
    }
}
