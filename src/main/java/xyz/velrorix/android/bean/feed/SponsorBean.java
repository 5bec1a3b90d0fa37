package xyz.velrorix.android.bean.feed;

import xyz.velrorix.android.bean.feed.comment.SimpleUserBean;

/** The user behind a feed item or event: user_id, nickname, avatar. */
public class SponsorBean extends SimpleUserBean {
}
