/*
 * Wraps a FeedItem for the mentions list as either a header or a mention row, and keeps a
 * formatted date that headers display. parse builds mention rows from FeedItems by parsing each
 * created_at and formatting the time through DateUtils.
 */
package xyz.velrorix.android.ui.adapter.provider.moment.mention;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import xyz.velrorix.android.bean.feed.FeedItem;
import xyz.velrorix.android.service.IGsonBean;
import xyz.velrorix.android.util2.DateUtils;

public class MentionListItemData implements MultiItemEntity, IGsonBean {

    boolean isTitle = false; // 日期title

    FeedItem feedItem;
    String date;

    public static final int TYPE_TITLE = -1;
    public static final int TYPE_MENTION_ITEM = 1;

    public MentionListItemData(FeedItem feedItem, String date, boolean isTitle) {
        this.feedItem = feedItem;
        this.date = date;
        this.isTitle = isTitle;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }

    public String getShowDataStr() {
        return DateUtils.formatDisplayDate(date);
    }

    public String getDate() {
        return date;
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    public void setFeedItem(FeedItem feedItem) {
        this.feedItem = feedItem;
    }

    /**
     * There are only two kinds: any entry flagged as a title is a header, and every other entry is
     * a mention row, whatever its FeedItem holds.
     */
    @Override
    public int getItemType() {
        return isTitle ? TYPE_TITLE : TYPE_MENTION_ITEM;
    }

    /**
     * A null input gives an empty list; otherwise it yields one non-header entry per FeedItem, in
     * order.
     */
    public static List<MentionListItemData> parse(List<FeedItem> feeds) {
        List<MentionListItemData> list = new ArrayList<>();
        if (feeds == null) return list;
        for (FeedItem feed : feeds) {
            list.add(parse(feed));
        }
        return list;
    }

    public static MentionListItemData parse(FeedItem feedItem) {
        // If created_at fails to parse, the current time is used instead, the stack trace is
        // printed, and the item is still returned.
        long timestamp = System.currentTimeMillis();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA);
            Date d = sdf.parse(feedItem.getCreated_at());
            timestamp = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new MentionListItemData(feedItem, DateUtils.formatDate(timestamp, false),false);
    }
}
