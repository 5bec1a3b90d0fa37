/*
 * Wraps a MomentDetail with a date string and a title flag, for a list that mixes date headers and
 * moment cards. getItemType returns TYPE_TITLE for headers and otherwise maps the moment's type
 * string to a card code. parse turns moments into non-title entries dated by their creation time.
 */
package xyz.velrorix.android.ui.adapter.provider.moment;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import xyz.velrorix.android.bean.feed.MomentDetail;
import xyz.velrorix.android.service.IGsonBean;
import xyz.velrorix.android.util2.DateUtils;

public class MomentsListItemData implements MultiItemEntity, IGsonBean {

	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_COMMON_VIDEO = 2;
	public static final int TYPE_CIRCLE_VIDEO = 3;
	public static final int TYPE_TITLE = -1;
	private MomentDetail momentItem;
	private String sessionId;
	/**
	 * Holds the output of DateUtils.formatDate; getShowDataStr reformats it for the header text.
	 */
	String date;
	boolean isTitle = false;

	public MomentsListItemData(MomentDetail momentItem , String date , boolean isTitle) {
		this.momentItem = momentItem;
		this.sessionId = UUID.randomUUID().toString();
		this.date = date;
		this.isTitle = isTitle;
	}

	public MomentDetail getMomentItem() {
		return momentItem;
	}

	public void setMomentItem(MomentDetail momentItem) {
		this.momentItem = momentItem;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getShowDataStr() {
		return DateUtils.formatDisplayDate(date);
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public int getItemType() {
		// Checked first, so a header never reads momentItem, which may then be null.
		if(isTitle){
			return TYPE_TITLE;
		}
		if("sight".equals(momentItem.getType())) {
			return TYPE_COMMON_VIDEO;
		} else if("circle_sight".equals(momentItem.getType())) {
			return TYPE_CIRCLE_VIDEO;
		} else if("image".equals(momentItem.getType())) {
			return TYPE_IMAGE;
		} else {
			return TYPE_IMAGE;
		}
	}

	public static List<MomentsListItemData> parse(List<MomentDetail> data) {
		List<MomentsListItemData> converted = new ArrayList<>();
		if(data == null) {
			return converted;
		}
		for(MomentDetail feedItem : data) {
			converted.add(parse(feedItem));
		}
		return converted;
	}

	public static MomentsListItemData parse(MomentDetail feedItem) {
		// Starts as the current time, which stays as the date if created_at fails to parse.
		long date = System.currentTimeMillis();
		try {
			// A local instance, so no formatter is shared across threads, since SimpleDateFormat
			// is not thread-safe. Z expects an offset such as +0800.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA);
			Date time = format.parse(feedItem.getCreated_at());
			date = time.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Always builds non-title entries; headers have to be made with the constructor and true.
		return new MomentsListItemData(feedItem , DateUtils.formatDate(date, false), false);
	}

}
