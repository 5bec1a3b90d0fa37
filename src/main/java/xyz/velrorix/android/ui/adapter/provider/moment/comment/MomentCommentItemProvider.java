/*
 * Binds one comment row on a moment's comment list: the sponsor's avatar, name, time and text,
 * then one child view per reply added to the reply container. Taps on avatars and names open that
 * user's profile. A long press on the comment or on any reply shows a popup menu whose choices
 * depend on whether the current account wrote that item. Copy is handled here through the system
 * clipboard, while delete and reply are both sent to the one listener given through
 * setMomentCommentReplyClickListener, with isDel telling them apart.
 */
package xyz.velrorix.android.ui.adapter.provider.moment.comment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.velrorix.lib.toast.ToastUtils;

import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.feed.comment.CommentItemData;
import xyz.velrorix.android.bean.feed.comment.ReplyBean;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.ui.UserProfileActivityNew;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;
import xyz.velrorix.android.util2.PopupMenuHelper;

public class MomentCommentItemProvider extends AbsRecyclerViewItemCardProvider<MomentCommentListItemData> {
    /**
     * Shared by the comment's popup, each reply's tap and each reply's popup; it may be null, and
     * every use checks for that, so delete and reply choices do nothing until it is set.
     */
    private OnMomentCommentReplyClickedListener momentCommentReplyClickListener;
    /**
     * Labels are paired by index with myCommentPopIds, and both arrays go to PopupMenuHelper
     * together, so they must keep the same length and order; the same holds for the
     * otherCommentPop pair.
     */
    private String[] myCommentPopNames = new String[]{
            "",
            ""
    };

    /**
     * Action ids compared in onMenuClicked: only ID_COPY is handled inside this class, while
     * ID_DEL and ID_REPLY both reach onMomentSubCommentClick.
     */
    public static final int ID_COPY = 1;
    public static final int ID_DEL = 2;
    public static final int ID_REPLY = 3;
    public static final String NAME_COPY = "";
    public static final String NAME_DEL = "";
    public static final String NAME_REPLY = "";
    /**
     * Menu for items the current account wrote: copy or delete, with no reply.
     */
    private int[] myCommentPopIds = new int[]{
            ID_COPY,
            ID_DEL
    };
    private String[] otherCommentPopNames = new String[]{
            "",
            ""
    };
    /**
     * Menu for other users' items: copy or reply, with no delete.
     */
    private int[] otherCommentPopIds = new int[]{
            ID_COPY,
            ID_REPLY
    };

    /**
     * Holds this provider's class and row layout; createProvider returns a new provider bound to
     * the given context.
     */
    public static final Generator GENERATOR = new Generator<MomentCommentItemProvider>(MomentCommentItemProvider.class, R.layout.velrorix_moment_detial_comment_item) {
        @Override
        public MomentCommentItemProvider createProvider(Context context) {
            return new MomentCommentItemProvider(context);
        }
    };

    public MomentCommentItemProvider(Context context) {
        super(context);
    }

    public void setMomentCommentReplyClickListener(OnMomentCommentReplyClickedListener l) {
        this.momentCommentReplyClickListener = l;
    }

    /**
     * Runs on every bind of a possibly recycled holder, so each listener is replaced with one that
     * captures this bind's data, and the reply container is cleared before it is refilled.
     */
    @Override
    public void bindData(final BaseViewHolder helper, MomentCommentListItemData item) {
        final CommentItemData data = item.getData();
        ImageView avatar = helper.getView(R.id.avatar);
        ImageLoaderProxy.getInstance().loadImage(this.mContext, data.getSponsor().getAvatar(), avatar);
        helper.setText(R.id.user_name, data.getSponsor().getNickname())
                .setText(R.id.tv_time, data.getDisplay_time());
        // These two ids are given to the holder's child-click registration, so taps on them go
        // through the adapter's child-click handling rather than through a listener set in this
        // class.
        helper.addOnClickListener(R.id.reply_btn, R.id.comment_top_container);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileActivityNew.start(mContext, data.getSponsor().getUser_id());
            }
        });
        helper.setText(R.id.comment_content, data.getComment().getContent());
        // The reply button is hidden when the sponsor's id equals the current account id; for
        // example, sponsor "42" with account "42" gives gone, so a user cannot reply to their own
        // comment from the button.
        helper.setGone(R.id.reply_btn, !data.getSponsor().getUser_id().equals(AccountManager.getAccountId()));
        LinearLayout replyListContainer = helper.getView(R.id.reply_list_container);
        // Ownership is checked when the press happens, not at bind time. Returning true consumes
        // the long press.
        helper.getView(R.id.comment_top_container).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean is_me = data.getSponsor().getUser_id().equals(AccountManager.getAccountId());
                PopupMenuHelper.showMenu(is_me ? myCommentPopNames : otherCommentPopNames,
                        is_me ? myCommentPopIds : otherCommentPopIds,
                        v, new PopupMenuHelper.OnMenuActionListener() {

                            @Override
                            public void onDismiss() {

                            }

                            @Override
                            public void onMenuClicked(String selectedName, int selectedId) {
                                // Copy uses the comment's text. Delete and reply pass the
                                // comment's own id and sponsor, and, unlike the reply rows, no
                                // parent id from the data; isDel is true only for ID_DEL.
                                if (selectedId == ID_COPY) {
                                    copy(data.getComment().getContent());
                                } else if ((selectedId == ID_DEL || selectedId == ID_REPLY) && momentCommentReplyClickListener != null) {
                                    // The adapter position is read at click time here, while reply
                                    // rows pass the position captured when they were bound.
                                    momentCommentReplyClickListener.onMomentSubCommentClick(data.getComment().getComment_id(),
                                            data.getSponsor().getUser_id(), data.getSponsor().getNickname(), "", helper.getAdapterPosition(), selectedId == ID_DEL);
                                }
                            }
                        });
                return true;
            }
        });

        // Without this clear, each rebind would append the replies again below the old ones.
        replyListContainer.removeAllViews();
        initCommentListViews(replyListContainer, data, helper.getAdapterPosition());
    }

    /**
     * Adds one child view per reply, in list order; a null or empty reply list returns at once,
     * which leaves the container as the caller cleared it. currPosition is the adapter position at
     * bind time, and every listener on every reply captures it.
     */
    private void initCommentListViews(LinearLayout replyListContainer, CommentItemData commentBean, final int currPosition) {
        if (commentBean.getComment().getReplies() == null || commentBean.getComment().getReplies().size() <= 0) {
            return;
        }
        for (final ReplyBean subReply : commentBean.getComment().getReplies()) {
            // The reply layout is inflated with no parent, and addView then gives it the
            // container's default layout params.
            View subCommentView = LayoutInflater.from(mContext).inflate(R.layout.velrorix_moment_detial_comment_item_reply, null);
            subCommentView.setTag(subReply);
            ImageView avatar = subCommentView.findViewById(R.id.avatar);
            final TextView replyFrom = subCommentView.findViewById(R.id.reply_from);
            final TextView replyTo = subCommentView.findViewById(R.id.reply_to);
            TextView content = subCommentView.findViewById(R.id.reply_content);
            TextView reply = subCommentView.findViewById(R.id.tv_reply);
            ImageLoaderProxy.getInstance().loadImage(this.mContext, subReply.getReplier().getAvatar(), avatar);
            replyFrom.setText(subReply.getReplier().getNickname());
            replyTo.setText(subReply.getReply_to().getNickname());
            // The reply-to name opens the replied-to user's profile, while the replier's name and
            // avatar both open the replier's profile.
            replyTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileActivityNew.start(mContext, subReply.getReply_to().getUser_id());
                }
            });
            replyFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileActivityNew.start(mContext, subReply.getReplier().getUser_id());
                }
            });
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileActivityNew.start(mContext, subReply.getReplier().getUser_id());
                }
            });
            content.setText(subReply.getContent());
            // A plain tap on a reply asks the listener to answer it, passing the reply's comment
            // id, its replier and its parent id, with isDel false.
            subCommentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (momentCommentReplyClickListener != null) {
                        momentCommentReplyClickListener.onMomentSubCommentClick(subReply.getComment_id(),
                                subReply.getReplier().getUser_id(), subReply.getReplier().getNickname(),
                                subReply.getParent_id(), currPosition, false);
                    }
                }
            });
            replyListContainer.addView(subCommentView);

            subCommentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Ownership follows the replier, not the author of the top comment, so a user
                    // gets delete on their own reply under someone else's comment.
                    boolean is_me = subReply.getReplier().getUser_id().equals(AccountManager.getAccountId());
                    PopupMenuHelper.showMenu(is_me ? myCommentPopNames : otherCommentPopNames,
                            is_me ? myCommentPopIds : otherCommentPopIds,
                            v, new PopupMenuHelper.OnMenuActionListener() {

                                @Override
                                public void onDismiss() {

                                }

                                @Override
                                public void onMenuClicked(String selectedName, int selectedId) {
                                    // Same choices as the top comment's menu, except that delete
                                    // and reply pass the reply's parent id and the position
                                    // captured at bind time.
                                    if (selectedId == ID_COPY) {
                                        copy(subReply.getContent());
                                    } else if ((selectedId == ID_DEL || selectedId == ID_REPLY) && momentCommentReplyClickListener != null) {
                                        momentCommentReplyClickListener.onMomentSubCommentClick(subReply.getComment_id(),
                                                subReply.getReplier().getUser_id(), subReply.getReplier().getNickname(), subReply.getParent_id(), currPosition, selectedId == ID_DEL);
                                    }
                                }
                            });
                    return true;
                }
            });
        }
    }

    /**
     * Puts the text on the clipboard as a plain-text clip and shows a toast. Any exception, such
     * as a failed service lookup or cast, is caught and gives false instead of escaping.
     */
    private boolean copy(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipboardData = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clipboardData);
            ToastUtils.makeText(mContext, "").show();
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * One callback carries both reply and delete for comments and replies: commentId names the
     * target item, userId and nickName its author, parentId the reply's parent, position the
     * adapter row, and isDel chooses delete over reply.
     */
    public interface OnMomentCommentReplyClickedListener {
        void onMomentSubCommentClick(String commentId, String userId, String nickName, String parentId, int position, boolean isDel);
    }

}
