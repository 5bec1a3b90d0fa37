/*
 * Row model for a sectioned friend list: a header row carries only a header string, and a content
 * row wraps one FriendModel.
 */
package xyz.velrorix.android.ui.adapter;

import com.chad.library.adapter.base.entity.SectionEntity;

import xyz.velrorix.android.db.entity.FriendModel;

public class MyFriendListSection extends SectionEntity<FriendModel> {
    public MyFriendListSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public MyFriendListSection(FriendModel friend) {
        super(friend);
    }
}
