package xyz.velrorix.android.bean.feed;

import xyz.velrorix.android.bean.feed.comment.SimpleUserBean;

/** The author of a moment: user_id, nickname, avatar. */
public class PublisherBean extends SimpleUserBean {
}
