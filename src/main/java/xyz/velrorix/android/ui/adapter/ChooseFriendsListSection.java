/*
 * Wraps one entry of the friend picker: either a letter header or a FriendModel, plus a mutable
 * choosed flag. generateHeyNowSection builds a placeholder friend whose user id is the
 * HEY_NOW_USER_ID sentinel. isHeyNowSection recognizes that entry by the same id.
 */
package xyz.velrorix.android.ui.adapter;

import com.chad.library.adapter.base.entity.SectionEntity;

import xyz.velrorix.android.db.entity.FriendModel;

public class ChooseFriendsListSection extends SectionEntity<FriendModel> {
    private boolean choosed;

    public ChooseFriendsListSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public ChooseFriendsListSection(FriendModel friendModel) {
        super(friendModel);
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    public static final String HEY_NOW_USER_ID = "_hey_now_user_id";

    public static ChooseFriendsListSection generateHeyNowSection(){
        FriendModel dropModel = new FriendModel();
        dropModel.setUserId(HEY_NOW_USER_ID);
        return new ChooseFriendsListSection(dropModel);
    }

    public boolean isHeyNowSection() {
        // Header entries carry no model, so the header test comes first and t is never read on
        // them.
        return !isHeader && HEY_NOW_USER_ID.equals(t.getUserId());
    }
}
