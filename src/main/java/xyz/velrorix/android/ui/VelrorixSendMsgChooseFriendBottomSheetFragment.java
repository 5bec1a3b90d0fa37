/*
 * Implements a bottom-sheet picker for choosing the friends a message goes to. initViews reads the
 * mode from the arguments and wires a vertical friend list with section headers, a horizontal
 * strip of selected avatars and the send button. bindData then starts two independent asynchronous
 * loads: friends from the local database and recent private conversations from RongIM. Each load
 * stores its own result and rebuilds the combined list, marking rows whose user is already
 * selected. Tapping a row toggles every row with that user id, edits the shared selection, and
 * refreshes the avatar strip, the send button and the callback; onStart sizes the sheet and keeps
 * the send button tracking the sheet's top while it slides.
 */
package xyz.velrorix.android.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.raizlabs.android.dbflow.rx2.language.RXSQLite;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.SelectedUserInfo;
import xyz.velrorix.android.db.entity.FriendModel;
import xyz.velrorix.android.db.entity.UserModel;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.FriendNameUtils;
import xyz.velrorix.android.util2.PinyinUtil;
import xyz.velrorix.android.ui.adapter.ChooseFriendsAdapter;
import xyz.velrorix.android.ui.adapter.ChooseFriendsListSection;
import xyz.velrorix.android.ui.adapter.ChoosedFriendsAvatarAdapter;
import xyz.velrorix.android.ui.widget.VelrorixSendBtnView;

/**
 * Acts as the send button's click listener and as the item click listener of the friend list
 * adapter.
 */
public class VelrorixSendMsgChooseFriendBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener{
    private RecyclerView friendsList;
    private RecyclerView receiversList;

    private View bottomSheet;
    private View contentView;

    private ChooseFriendsAdapter friendsAdapter;
    /**
     * Sections from recent conversations, including their header when there are any; replaced as a
     * whole when the conversation load finishes.
     */
    private List<ChooseFriendsListSection> recentList = new ArrayList<>();
    /**
     * Sections from the friend table, including their header when there are any; replaced as a
     * whole when the database load finishes.
     */
    private List<ChooseFriendsListSection> allList = new ArrayList<>();
    /**
     * Current selection. initViews passes this list to the avatar adapter, and later clicks add to
     * or remove from it and then only notify that adapter.
     */
    private List<SelectedUserInfo> selectedUserInfos = new ArrayList<>();

    private LinearLayoutManager friendsListLayoutManager, receiversListLayoutManager;

    private ChoosedFriendsAvatarAdapter receiverAvatarAdapter;

    private VelrorixSendBtnView velrorixSendBtnView;

    /**
     * Optional listener set through setCallBack; every use checks it for null.
     */
    private FriendsChooseFragmentCallBack callBack;


    public interface FriendsChooseFragmentCallBack{
        void onSelectedUserInfoChanged(List<SelectedUserInfo> userInfoList);
        void onSendBtnClicked();
    }

    private BottomSheetBehavior<View> mBottomSheetBehavior;

    /**
     * Stores the mode in the arguments, where initViews reads it back with hey-now mode as the
     * default.
     */
    public static VelrorixSendMsgChooseFriendBottomSheetFragment newInstance(int mode){
        VelrorixSendMsgChooseFriendBottomSheetFragment fragment = new VelrorixSendMsgChooseFriendBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CHOOSE_MODE, mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // design_bottom_sheet is the support library's sheet container. Setting it to
            // MATCH_PARENT lets the sheet expand to the full height.
            bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        final View view = getView();
        // Posted so it runs after layout, when the parent's LayoutParams carry the sheet behavior
        // and bottomSheet.getTop() holds a measured value.
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) parent.getLayoutParams()).getBehavior();
                final int windowHeight = DensityUtils.getScreenHeight(getActivity());
                int peekHeight = DensityUtils.dp2px(getContext(), 200f);

                // Assumes the parent's behavior is a BottomSheetBehavior; the cast fails
                // otherwise.
                mBottomSheetBehavior = (BottomSheetBehavior) behavior;
                mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Dragging the sheet fully down cancels the whole dialog, so no hidden
                        // sheet is left behind an open dialog.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dialog.cancel();
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                        // keep the send button following the sheet's top, hide it once the sheet is almost closed
                        if (velrorixSendBtnView != null){
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)velrorixSendBtnView.getLayoutParams();
                            lp.bottomMargin = DensityUtils.dp2px(getActivity(), 20) + bottomSheet.getTop();
                            // Example at density 3 with a sheet 1800 px tall: the threshold is
                            // 1800 - 300 = 1500. A top of 1600 gives topMargin -100 and alpha 0,
                            // and a top of 1000 gives alpha 1. The bottomMargin is 60 + top in
                            // both cases.
                            int slideTopThreshold = bottomSheet.getHeight() - DensityUtils.dp2px(getActivity(), 100) ;
                            if (bottomSheet.getTop() >= slideTopThreshold){
                                lp.topMargin = slideTopThreshold - bottomSheet.getTop();
                                velrorixSendBtnView.setAlpha(0f);
                            }else{
                                velrorixSendBtnView.setAlpha(1f);
                            }
                            velrorixSendBtnView.setLayoutParams(lp);
                        }
                    }
                });

                // Places the button once before any slide event, so it starts at 20dp above the
                // sheet's current top.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)velrorixSendBtnView.getLayoutParams();
                lp.bottomMargin = DensityUtils.dp2px(getActivity(), 20) + bottomSheet.getTop();
                velrorixSendBtnView.setLayoutParams(lp);

                parent.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }



    /**
     * Returns the view's vertical position on screen, taken from the second element filled by
     * getLocationOnScreen.
     */
    private int getY(View view){
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the base class returns null.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null){
            contentView = inflater.inflate(R.layout.velrorix_layout_send_msg_choose_friends, container, false);
        }

        // Must run after contentView is assigned. It also calls getDialog(), so the dialog has to
        // exist by the time the view is created.
        initViews();
        contentView.setAlpha(1);

        return contentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after initViews so that the load results have friendsAdapter to land in.
        bindData();
    }

    private void initViews(){
        mode = getArguments().getInt(KEY_CHOOSE_MODE, MODE_CHOOSE_HEY_NOW_FRIENDS);

        bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
        velrorixSendBtnView = contentView.findViewById(R.id.send_btn_container);
        // Mention mode shows the button here, but updateSendBtn below hides it again while nothing
        // is selected.
        if (isMentionMode()){
            velrorixSendBtnView.setVisibility(View.VISIBLE);
        }

        friendsList = contentView.findViewById(R.id.friends_list);
        friendsListLayoutManager = new LinearLayoutManager(getActivity());
        friendsListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendsList.setLayoutManager(friendsListLayoutManager);
        friendsAdapter = new ChooseFriendsAdapter(R.layout.velrorix_layout_item_choose_friends_list_item, R.layout.velrorix_layout_item_heynow_choose_header_item, new ArrayList<>());
        friendsList.setAdapter(friendsAdapter);
        friendsAdapter.setOnItemClickListener(this);

        receiversList = contentView.findViewById(R.id.receivers_list);
        receiversListLayoutManager = new LinearLayoutManager(getActivity());
        receiversListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        receiversList.setLayoutManager(receiversListLayoutManager);
        receiverAvatarAdapter = new ChoosedFriendsAvatarAdapter(R.layout.velrorix_layout_item_friends_choosed);
        receiversList.setAdapter(receiverAvatarAdapter);

        // Shows a selection handed in earlier through setInitedSelectedFriends.
        receiverAvatarAdapter.setNewData(selectedUserInfos);

        velrorixSendBtnView.setOnClickListener(this);

        // Sets the button from the initial selection and reports that selection to the callback
        // once.
        updateSendBtn();
    }

    private void bindData(){
        updateFriendsList();
    }


    @SuppressLint("CheckResult")
    private void updateFriendsList(){
        // Reads every FriendModel row. Because of subscribeOn(io), the query and both map steps
        // run off the main thread.
        RXSQLite.rx(SQLite.select().from(FriendModel.class)).queryList()
                .map(new Function<List<FriendModel>, List<FriendModel>>() {
                            @Override
                            public List<FriendModel> apply(List<FriendModel> friendModels) throws Exception {
                                for (FriendModel f: friendModels){
                                    UserModel user = new UserModel();
                                    user.setUserId(f.getUserId());
                                    user.load();
                                    // Overwrites the remark in memory with the pinyin of the
                                    // nickname so it can act as the sort key; nothing here saves
                                    // it back.
                                    user.setRemark(PinyinUtil.toPinyin(user.getNickname()));
                                    f.setUser(user);
                                }
                                // Orders friends by lexicographic comparison of that pinyin key,
                                // so Chinese nicknames sort by their transliteration.
                                Collections.sort(friendModels, new Comparator<FriendModel>() {
                                    @Override
                                    public int compare(FriendModel o1, FriendModel o2) {
                                        if (o1.getUser() == null){
                                            return -1;
                                        }
                                        return o1.getUser().getRemark().compareTo(o2.getUser().getRemark());
                                    }
                                });
                                return friendModels;
                            }
                        })
                .map(new Function<List<FriendModel>, List<ChooseFriendsListSection>>() {
                    @Override
                    public List<ChooseFriendsListSection> apply(List<FriendModel> friendModels) throws Exception {
                        List<ChooseFriendsListSection> list = new ArrayList<>();
                        // The header is added only when there are friends. An empty table yields
                        // an empty list, which removes the friends section on the next rebuild.
                        if (friendModels != null && friendModels.size() > 0){
                            list.add(new ChooseFriendsListSection(true, "我的朋友"));
                        }
                        for (FriendModel f: friendModels){
                            list.add(new ChooseFriendsListSection(f));
                        }
                        return list;
                    }
                } ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<List<ChooseFriendsListSection>>() {
                    @Override
                    public void onSuccess(List<ChooseFriendsListSection> sections) {
                        // Runs on the main thread because of observeOn, so reading the field in
                        // updateListInUI does not race with this write.
                        allList = sections;
                        updateListInUI();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });

        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // A null result from RongIM becomes an empty list, so the loop below never
                // iterates null.
                Observable.just(conversations != null ? conversations : new ArrayList<Conversation>()).map(new Function<List<Conversation>, List<ChooseFriendsListSection>>() {
                    @Override
                    public List<ChooseFriendsListSection> apply(List<Conversation> conversations) throws Exception {
                        List<ChooseFriendsListSection> data = new ArrayList<ChooseFriendsListSection>();
                        if (conversations != null && conversations.size() > 0){
                            data.add(new ChooseFriendsListSection(true, "近期"));
                        }
                        // For each private conversation, the friend row and the user are both
                        // loaded by the conversation's target id. This database work runs on the
                        // io scheduler.
                        for (Conversation conversation : conversations){
                            FriendModel f = new FriendModel();
                            f.setUserId(conversation.getTargetId());
                            f.load();

                            UserModel user = new UserModel();
                            user.setUserId(conversation.getTargetId());
                            user.load();

                            f.setUser(user);
                            data.add(new ChooseFriendsListSection(f));
                        }
                        return data;
                    }
                } ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<ChooseFriendsListSection>>() {
                    Disposable d;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        this.d = d;
                    }

                    @Override
                    public void onNext(@NonNull List<ChooseFriendsListSection> chooseFriendsListSections) {
                        // Observable.just emits a single value, so the subscription is disposed on
                        // that first value.
                        if (d != null && !d.isDisposed())
                            d.dispose();
                        recentList = chooseFriendsListSections;
                        updateListInUI();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        }, Conversation.ConversationType.PRIVATE);
    }

    private boolean isMentionMode(){
        return mode == MODE_CHOOSE_MENTION_FRIENDS;
    }

    /**
     * Builds the displayed order: the hey-now section (outside mention mode only), then recent,
     * then all friends. A user can therefore appear in more than one section.
     */
    private void updateListInUI(){
        List<ChooseFriendsListSection> list = new ArrayList<>();
        if (!isMentionMode()){
            list.add(ChooseFriendsListSection.generateHeyNowSection());
        }
        list.addAll(recentList);
        list.addAll(allList);
        // Snapshot of the selection, so the computation thread iterates its own copy instead of
        // the list that the click handler changes.
        final List<SelectedUserInfo> selected = new ArrayList<>(selectedUserInfos);
        // Only ever sets the chosen flag to true for rows whose user id matches a selected user.
        // Header rows are skipped because they carry no user.
        Observable.just(list).map(new Function<List<ChooseFriendsListSection>, List<ChooseFriendsListSection>>() {
            @Override
            public List<ChooseFriendsListSection> apply(List<ChooseFriendsListSection> chooseFriendsListSections) throws Exception {
                for (SelectedUserInfo selectedUserInfo: selected){
                    for (ChooseFriendsListSection chooseFriendsListSection:chooseFriendsListSections){
                        if (!chooseFriendsListSection.isHeader) {
                            if (chooseFriendsListSection.t.getUserId().equals(selectedUserInfo.getUserId())) {
                                chooseFriendsListSection.setChoosed(true);
                            }
                        }
                    }
                }
                return chooseFriendsListSections;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<ChooseFriendsListSection>>() {
            Disposable d;
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                this.d = d;
            }

            @Override
            public void onNext(@NonNull List<ChooseFriendsListSection> chooseFriendsListSections) {
                if (d != null && !d.isDisposed()){
                    d.dispose();
                }
                // Replaces the adapter data on the main thread after marking is done.
                friendsAdapter.setNewData(chooseFriendsListSections);
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ChooseFriendsListSection section = (ChooseFriendsListSection)adapter.getItem(position);
        if (!section.isHeader){
            String userId = section.t.getUserId();
            SelectedUserInfo userInfo = new SelectedUserInfo();
            boolean selecting = !section.isChoosed();
            // Toggles every non-header row with the same user id, so duplicates in the recent and
            // friends sections stay in step. For example, tapping an unchosen recent row for user
            // u1 also marks u1's friend row and adds one entry. The last matching row supplies the
            // avatar and nickname, and a hey-now row supplies only the id.
            for (int i=0; i<adapter.getItemCount(); i++){
                ChooseFriendsListSection chooseFriendsListSection = (ChooseFriendsListSection)adapter.getItem(i);
                if (!chooseFriendsListSection.isHeader) {
                    if (userId.equals(chooseFriendsListSection.t.getUserId())) {
                        if (chooseFriendsListSection.isHeyNowSection()) {
                            userInfo.setUserId(userId);
                        } else {
                            userInfo.setUserId(userId);
                            userInfo.setAvatar(chooseFriendsListSection.t.getUser().getAvatar());
                            userInfo.setNickName(chooseFriendsListSection.t.getUser().getNickname());
                        }
                        chooseFriendsListSection.setChoosed(!chooseFriendsListSection.isChoosed());
                    }
                }
            }
            // Removal uses List.remove(Object) against the freshly built userInfo, so whether an
            // entry is removed depends on how SelectedUserInfo defines equality.
            if (!selecting){
                selectedUserInfos.remove(userInfo);
                receiverAvatarAdapter.notifyDataSetChanged();
            }else {
                selectedUserInfos.add(userInfo);
                receiverAvatarAdapter.notifyDataSetChanged();
            }
            updateSendBtn();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty selection resets and hides the button. Otherwise the text and icon come from
     * FriendNameUtils, and mention mode always uses the hey-now icon. The callback hears about the
     * selection on every call.
     */
    private void updateSendBtn(){
        if (selectedUserInfos == null || selectedUserInfos.size() == 0){
            velrorixSendBtnView.reset();
            velrorixSendBtnView.setVisibility(View.GONE);
        }else{
            velrorixSendBtnView.setBtnTxt(FriendNameUtils.getDisplayName(selectedUserInfos));
            int drawableRes = FriendNameUtils.getSendButtonRes(selectedUserInfos);
            if (isMentionMode()){
                drawableRes = R.mipmap.preview_send_btn_hey_now;
            }
            velrorixSendBtnView.setBtnImg(drawableRes);
            velrorixSendBtnView.setVisibility(View.VISIBLE);
        }
        if (callBack != null){
            callBack.onSelectedUserInfoChanged(selectedUserInfos);
        }
    }


    @Override
    public void onClick(View v) {
        // The send click reaches the callback only while something is selected.
        if (v.getId() == R.id.send_btn_container){
            if (selectedUserInfos != null && selectedUserInfos.size() > 0 && callBack != null){
                callBack.onSendBtnClicked();
            }
        }

    }

    /**
     * Only replaces the field. Call it before the view is created, because initViews hands the
     * list that is current at that moment to the avatar adapter.
     */
    public void setInitedSelectedFriends(List<SelectedUserInfo> selectedUserInfos) {
        this.selectedUserInfos = selectedUserInfos;
    }

    public void setCallBack(FriendsChooseFragmentCallBack callBack) {
        this.callBack = callBack;
    }


    private static String KEY_CHOOSE_MODE = "KEY_CHOOSE_MODE";

    public static int MODE_CHOOSE_MENTION_FRIENDS = 1;

    public static int MODE_CHOOSE_HEY_NOW_FRIENDS = 2;

    /**
     * Overwritten in initViews from the arguments.
     */
    private int mode = MODE_CHOOSE_HEY_NOW_FRIENDS;
}
