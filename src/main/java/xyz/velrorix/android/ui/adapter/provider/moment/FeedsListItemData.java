/*
 * Wraps a FeedItem as a multi-type list entry: getItemType maps the moment's type string to one of
 * three view type codes, and the static parse methods wrap feed items one by one, each with a
 * fresh session id.
 */
package xyz.velrorix.android.ui.adapter.provider.moment;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import xyz.velrorix.android.bean.feed.FeedItem;
import xyz.velrorix.android.service.IGsonBean;

public class FeedsListItemData implements MultiItemEntity, IGsonBean {

	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_COMMON_VIDEO = 2;
	public static final int TYPE_CIRCLE_VIDEO = 3;
	private FeedItem feedItem;
	private String sessionId;

	public FeedsListItemData(FeedItem feedItem) {
		this.feedItem = feedItem;
		// A random UUID per wrapper, so wrapping the same FeedItem twice gives two different ids.
		this.sessionId = UUID.randomUUID().toString();
	}

	public FeedItem getFeedItem() {
		return feedItem;
	}

	public void setFeedItem(FeedItem feedItem) {
		this.feedItem = feedItem;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public int getItemType() {
		// Matching is exact and case-sensitive; "image", unknown strings and null all yield
		// TYPE_IMAGE.
		if("sight".equals(feedItem.getMoment().getType())) {
			return TYPE_COMMON_VIDEO;
		} else if("circle_sight".equals(feedItem.getMoment().getType())) {
			return TYPE_CIRCLE_VIDEO;
		} else if("image".equals(feedItem.getMoment().getType())) {
			return TYPE_IMAGE;
		} else {
			return TYPE_IMAGE;
		}
	}

	public static List<FeedsListItemData> parse(List<FeedItem> data) {
		List<FeedsListItemData> converted = new ArrayList<>();
		// A null list yields an empty list; otherwise order is kept and null elements are not
		// skipped.
		if(data == null) {
			return converted;
		}
		for(FeedItem feedItem : data) {
			converted.add(parse(feedItem));
		}
		return converted;
	}

	public static FeedsListItemData parse(FeedItem feedItem) {
		return new FeedsListItemData(feedItem);
	}

}
