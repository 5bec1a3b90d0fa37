/*
 * Wraps a FeedEventBean as one entry of a multi-type list, together with a formatted date string
 * that day-header rows display. getItemType decides which row kind an entry becomes. parse turns
 * raw beans into non-header entries: it reads each bean's created_at and formats the resulting
 * time with DateUtils.
 */
package xyz.velrorix.android.ui.adapter.provider.moment.event;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import xyz.velrorix.android.bean.feed.FeedEventBean;
import xyz.velrorix.android.service.IGsonBean;
import xyz.velrorix.android.util2.DateUtils;

public class FeedEventListItemData implements MultiItemEntity, IGsonBean {

    boolean isTitle = false; // 日期title

    /**
     * Type codes returned by getItemType; -1 marks a header and is also the fallback for an event
     * with no comment, reactions or mentions.
     */
    public static final int TYPE_MENTION = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_LIKE = 3;
    public static final int TYPE_TITLE = -1;

    private FeedEventBean eventBean;
    String date;

    public FeedEventListItemData(FeedEventBean item, String date, boolean isTitle) {
        this.eventBean = item;
        this.date = date;
        this.isTitle = isTitle;
    }

    public FeedEventBean getEventBean() {
        return eventBean;
    }

    public void setEventBean(FeedEventBean eventBean) {
        this.eventBean = eventBean;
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

    public boolean isTitle() {
        return isTitle;
    }

    /**
     * Checks in fixed priority: the header flag, then a non-null comment, then non-empty
     * reactions, then non-empty mentioned users. An event holding both a comment and reactions is
     * therefore a TYPE_COMMENT row, and one with none of the three falls back to TYPE_TITLE.
     */
    @Override
    public int getItemType() {
        if (isTitle) return TYPE_TITLE;
        if (eventBean.getComment() != null) return TYPE_COMMENT;
        if (eventBean.getReactions() != null && eventBean.getReactions().size() > 0) return TYPE_LIKE;
        if (eventBean.getMentioned_users() != null && eventBean.getMentioned_users().size() > 0)
            return TYPE_MENTION;
        return TYPE_TITLE;
    }

    /**
     * A null input gives an empty list; otherwise it yields one entry per bean in the same order,
     * none of them headers.
     */
    public static List<FeedEventListItemData> parse(List<FeedEventBean> event_items) {
        List<FeedEventListItemData> items = new ArrayList<>();
        if (event_items == null) return items;

        for (FeedEventBean eventItem: event_items) {
            items.add(parse(eventItem));
        }
        return items;
    }

    public static FeedEventListItemData parse(FeedEventBean event_item) {
        // The current time is the fallback when created_at fails to parse, so the entry still gets
        // a date; the stack trace is printed and the event is kept.
        long timestamp = System.currentTimeMillis();
        try {
            // A new formatter is built on each call, so no formatter state is shared between
            // calls.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA);
            Date d = sdf.parse(event_item.getCreated_at());
            timestamp = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new FeedEventListItemData(event_item, DateUtils.formatDate(timestamp, false),false);
    }
}
