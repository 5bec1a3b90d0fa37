/*
 * Wraps visitor log beans as rows for a multi-type list. parse turns each bean into a row that
 * holds the bean and a formatted visit date. getItemType reports TYPE_TITLE or TYPE_VISIT_LOG from
 * the isTitle flag, and title rows show their date through getShowDataStr.
 */
package xyz.velrorix.android.ui.adapter.provider.visitor;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import xyz.velrorix.android.bean.ProfileVistLogBean;
import xyz.velrorix.android.service.IGsonBean;
import xyz.velrorix.android.util2.DateUtils;

/**
 * 查看访客日志的model
 */

public class ProfileVisitorListItemData implements MultiItemEntity ,IGsonBean {

    public ProfileVisitorListItemData(ProfileVistLogBean vistLogBean, String date, boolean isTitle) {
        this.vistLogBean = vistLogBean;
        this.date = date;
        this.isTitle = isTitle;
    }

    public ProfileVistLogBean getVistLogBean() {
        return vistLogBean;
    }

    public void setVistLogBean(ProfileVistLogBean vistLogBean) {
        this.vistLogBean = vistLogBean;
    }

    private ProfileVistLogBean vistLogBean;
    String date;
    boolean isTitle = false;

    public static final int TYPE_TITLE = -1;
    public static final int TYPE_VISIT_LOG = 1;

    public void setTitle(boolean title) {
        isTitle = title;
    }

    public String getShowDataStr() {
        return DateUtils.formatDisplayDate(date);
    }

    public String getDate() {
        return date;
    }

    @Override
    public int getItemType() {
        if (isTitle) {
            return TYPE_TITLE;
        }
        return TYPE_VISIT_LOG;
    }

    /**
     * Returns an empty list for null input and otherwise one row per bean, in input order. Rows
     * built here are never titles.
     */
    public static List<ProfileVisitorListItemData> parse(List<ProfileVistLogBean> logBean) {
        List<ProfileVisitorListItemData> data = new ArrayList<>();
        if (logBean == null) {
            return data;
        }
        for (ProfileVistLogBean vistLogBean : logBean) {
            data.add(parse(vistLogBean));
        }
        return data;
    }

    public static ProfileVisitorListItemData parse(ProfileVistLogBean logBean) {
        // The current time is the fallback when the visit time string cannot be parsed, so such a
        // visit shows as now instead of failing.
        long visitTime = System.currentTimeMillis();
        try {
            // The pattern expects a timestamp with a 'T' separator and a numeric zone offset such
            // as +0800.
            visitTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA).parse(logBean.getVisit_time()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new ProfileVisitorListItemData(logBean, DateUtils.formatDate(visitTime, false), false);
    }

    public boolean isTitle() {
        return isTitle;
    }
}
