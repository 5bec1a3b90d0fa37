/*
 * Shows the user's friends as a list grouped into letter sections, with a search box that narrows
 * it. updateFriendsList loads the friends and attaches a UserModel to each, holding three
 * spellings derived from the nickname. It then sorts them and stores the result in allFriendsList.
 * filterFriends matches that stored list against the search text and groups the matches into
 * header and friend rows for the adapter. Friend add, sync and delete events re-run the load,
 * typing re-runs the filter, tapping a row opens a private chat and tapping an avatar opens the
 * friend's info card.
 */
package xyz.velrorix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.raizlabs.android.dbflow.rx2.language.RXSQLite;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import xyz.velrorix.android.R;
import xyz.velrorix.android.broadcast.FriendsEventReceiver;
import xyz.velrorix.android.db.entity.FriendModel;
import xyz.velrorix.android.db.entity.UserModel;
import xyz.velrorix.android.util2.PinyinUtil;
import xyz.velrorix.android.util2.StringUtils;
import xyz.velrorix.android.ui.adapter.FriendsListAdapter;
import xyz.velrorix.android.ui.adapter.MyFriendListSection;

/**
 * 我的好友列表
 */
public class VelrorixFriendsListActivity extends VelroRixBaseActivity implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private ImageView closeBtn;
    private RecyclerView recyclerView;
    private FriendsListAdapter addFriendsAdapter;

    private TextView searchEditTv;
    /**
     * Full sorted list from the last load. filterFriends always reads from it, so filtering never
     * shrinks it, and a new load replaces it wholesale rather than editing it.
     */
    private List<FriendModel> allFriendsList = new ArrayList<>();
    private FriendsEventReceiver receiver;


    public static void start(Activity from) {
        from.startActivity(buildIntent(from));
    }

    /**
     * The intent carries no extras; everything shown is loaded here from the database.
     */
    public static Intent buildIntent(Activity from) {
        return new Intent(from, VelrorixFriendsListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides the screen in from the bottom. finish applies the matching slide-out, so entering
        // and leaving use the same edge.
        overridePendingTransition(R.anim.bottom_in, R.anim.anim_no);
        setContentView(R.layout.velrorix_layout__friends_list);
        initViews();
        // bindData uses the views that initViews looks up, so the two must run in this order.
        bindData();
    }

    private void initViews() {
        closeBtn = (ImageView) findViewById(R.id.close_btn);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        searchEditTv = (TextView) findViewById(R.id.edit_search);
        searchEditTv.clearFocus();
    }

    private void bindData() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter starts with no rows and only gets data through setNewData in filterFriends.
        // The two layouts serve friend rows and section header rows.
        addFriendsAdapter = new FriendsListAdapter(R.layout.velrorix_layout_item_friends_list_item, R.layout.velrorix_layout_item_friends_header_item, new ArrayList<MyFriendListSection>());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(addFriendsAdapter);
        recyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1092).enableDivider(false).disableHeaderClick(true).create());
        addFriendsAdapter.setOnItemClickListener(this);
        addFriendsAdapter.setOnItemChildClickListener(this);
        // First load. The list stays empty until it delivers.
        updateFriendsList();

        searchEditTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit filters the whole stored list with the full current text, so deleting
                // characters widens the results again.
                filterFriends(s.toString());
            }
        });

        // All three friend events react the same way: reload every friend from the database and
        // rebuild the visible list.
        receiver = new FriendsEventReceiver() {
            @Override
            public void onAddFriends() {
                updateFriendsList();
            }

            @Override
            public void onSyncFriends() {
                updateFriendsList();
            }

            @Override
            public void onDelFriends() {
                updateFriendsList();
            }
        };
        receiver.register(this);

    }

    /**
     * Runs the predicate below over every stored friend, turns the matches into section rows, and
     * hands those rows to the adapter.
     */
    private void filterFriends(final String keys) {
        Observable.fromIterable(allFriendsList)
                .subscribeOn(Schedulers.computation())
                .filter(new Predicate<FriendModel>() {
                    @Override
                    public boolean test(FriendModel data) throws Exception {
                        // Blank text keeps every friend; updateFriendsList relies on this when it
                        // calls filterFriends("").
                        if (StringUtils.isBlank(keys)) {
                            return true;
                        }
                        String lowerKeys = keys.toLowerCase();
                        String nickName = data.getUser().getNickname();
                        // A substring test against four fields in turn: nickname, then remark,
                        // background and signature. updateFriendsList fills the last three with
                        // PinyinUtil.toFirstLetter, toPinyinInitials and toPinyin of the nickname,
                        // and the first field that matches decides.
                        if (nickName.contains(lowerKeys)) {
                            return true;
                        }
                        String remark = data.getUser().getRemark();
                        if (remark.contains(lowerKeys)) {
                            return true;
                        }
                        String chineseSpell = data.getUser().getBackground();
                        if (chineseSpell.contains(lowerKeys)) {
                            return true;
                        }
                        String pinyin = data.getUser().getSignature();
                        if (pinyin.contains(lowerKeys)) {
                            return true;
                        }
                        return false;
                    }
                })
                .toList()
                .map(new Function<List<FriendModel>, List<MyFriendListSection>>() {
                    @Override
                    public List<MyFriendListSection> apply(List<FriendModel> friendModels) throws Exception {
                        // The input keeps the sorted-by-remark order, so equal remarks sit
                        // together. A header row is added each time the remark changes. Example:
                        // remarks A, A, C give header A, friend, friend, header C, friend.
                        List<MyFriendListSection> data = new ArrayList<>();
                        String tempRemark = "";
                        for (FriendModel model : friendModels) {
                            // 处理A-Z列表框
                            if (!tempRemark.equals(model.getUser().getRemark())) {
                                data.add(new MyFriendListSection(true, model.getUser().getRemark()));
                                tempRemark = model.getUser().getRemark();
                            }
                            data.add(new MyFriendListSection(model));
                        }
                        return data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<MyFriendListSection>>() {
                    @Override
                    public void onSuccess(List<MyFriendListSection> myFriendListSections) {
                        // Replaces the adapter's whole row list rather than merging into it.
                        addFriendsAdapter.setNewData(myFriendListSections);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * 更新好友列表
     */
    private void updateFriendsList() {
        // Reads every stored FriendModel row, derives sort and search keys for each, sorts them,
        // and stores the result in allFriendsList.
        RXSQLite
                .rx(SQLite.select().from(FriendModel.class))
                .queryList()
                .map(new Function<List<FriendModel>, List<FriendModel>>() {

                    @Override
                    public List<FriendModel> apply(List<FriendModel> friendModels) throws Exception {

                        for (FriendModel model : friendModels) {
                            // Each friend gets a new UserModel built from its user id alone. The
                            // nickname read next is whatever init() leaves after only that id was
                            // set.
                            UserModel userModel = new UserModel();
                            userModel.setUserId(model.getUserId());
                            userModel.load();
                            // Remark, signature and background are reused to hold spelling keys
                            // derived from the nickname. These writes overwrite whatever init()
                            // put in those fields.
                            userModel.setRemark(PinyinUtil.toFirstLetter(userModel.getNickname()));
                            userModel.setSignature(PinyinUtil.toPinyin(userModel.getNickname()));
                            userModel.setBackground(PinyinUtil.toPinyinInitials(userModel.getNickname()));
                            model.setUser(userModel);
                        }
                        // Orders friends by remark string, with "#" placed after every other
                        // remark. Example: remarks B, #, A sort to A, B, #. Every model received a
                        // user in the loop above, so the null-user branch is not reached from
                        // here.
                        Collections.sort(friendModels, new Comparator<FriendModel>() {
                            @Override
                            public int compare(FriendModel o1, FriendModel o2) {
                                if (o1.getUser() == null) {
                                    return -1;
                                }
                                if ("#".equals(o1.getUser().getRemark()) || "#".equals(o2.getUser().getRemark())) {
                                    if ("#".equals(o1.getUser().getRemark())) {
                                        return "#".equals(o2.getUser().getRemark()) ? 0 : 1;
                                    }
                                    if ("#".equals(o2.getUser().getRemark())) {
                                        return -1;
                                    }
                                    return -1;
                                }
                                return o1.getUser().getRemark().compareTo(o2.getUser().getRemark());
                            }
                        });

                        return friendModels;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<FriendModel>>() {
                    @Override
                    public void onSuccess(List<FriendModel> list) {
                        // Store first, because filterFriends reads the field. The empty filter
                        // then shows the whole list, whatever text the search box still holds.
                        allFriendsList = list;
                        filterFriends("");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Builds at most one character, and only when the input is longer than one character. If the
     * first character's code is above 128, it appends the first character of the first string from
     * the lookup; otherwise it appends that character itself. Non-word characters are then
     * stripped. Example: "ab" gives "a", while a one-character input gives an empty result.
     */
    public static String getFirstSpell(String chinese) {
        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        if (arr.length > 1) {
            if (arr[0] > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(arr[0], defaultFormat);
                    if (temp != null) {
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // The failure is printed and swallowed, and the result stays empty.
                    e.printStackTrace();
                }
            } else {
                pybf.append(arr[0]);
            }
        }
        return pybf.toString().replaceAll("\\W", "").trim();
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Opens a private conversation keyed by the friend's user id and titled with their
        // nickname, then closes this list.
        MyFriendListSection item = (MyFriendListSection) adapter.getItem(position);
        if (item.isHeader) {
            return;
        }
        RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, item.t.getUserId(), item.t.getUser().getNickname());
        finish();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the avatar responds, and only on friend rows. Taps on a header's avatar do nothing.
        switch (view.getId()) {
            case R.id.avatar:
                MyFriendListSection item = (MyFriendListSection) adapter.getItem(position);
                if (!item.isHeader) {
                    startActivity(VelrorixFriendsInfoCardActivity.buildIntent(this, item.t.getUserId(), VelrorixFriendsInfoCardActivity.FROM_TYPE_FRIENDS));
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        receiver.unregister();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set right after super.finish() so it applies to this close. That
        // covers the close button and the row tap that opens a chat.
        overridePendingTransition(R.anim.anim_no, R.anim.bottom_out);
    }
}
