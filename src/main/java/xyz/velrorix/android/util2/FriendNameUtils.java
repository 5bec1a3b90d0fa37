/*
 * Builds a recipient label and picks a send-button image from a list of selected users, treating
 * hey-now items specially.
 */
package xyz.velrorix.android.util2;

import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.SelectedUserInfo;

public class FriendNameUtils {

    public static final String getDisplayName(List<SelectedUserInfo> list) {
        if(list == null || list.size() == 0) {
            return "";
        }

        // Hey-now items are not counted, and the name comes from the first counted user. Example:
        // [hey-now, A, B, C] gives count 3, so the result is A's nickname plus a suffix carrying
        // 3; a list of only hey-now entries gives an empty string.
        int count = 0;
        String name = "";
        for(SelectedUserInfo user : list) {
            if(user.isHeyNowItem()) {
                continue;
            }

            if(count == 0) {
                name = user.getNickName();
            }
            count++;
        }

        if(count > 1) {
            name += "等" + count + "个朋友";
        }

        return name;
    }

    public static final int getSendButtonRes(List<SelectedUserInfo> list) {
        boolean isHeyNow = false;
        for(SelectedUserInfo info : list) {
            if(info.isHeyNowItem()) {
                isHeyNow = true;
                break;
            }
        }

        if(isHeyNow) {
            return R.mipmap.preview_send_btn_hey_now;
        } else {
            return R.mipmap.preview_send_btn_common;
        }
    }

}
