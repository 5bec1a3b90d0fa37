/*
 * Edit text that tells a listener when the back key reaches it, before the input method can
 * consume it. dispatchKeyEventPreIme runs ahead of the soft keyboard, so the listener hears the
 * back key even while the keyboard is open. The event then goes on to normal handling.
 */
package xyz.velrorix.android.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * 评论输入框,能监听返回按键
 */

public class CommentInputEdit extends AppCompatEditText {

    private OnCommentBackClickListener clickListener;

    public CommentInputEdit(Context context) {
        super(context);
    }

    public CommentInputEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCommentBackClickListener(OnCommentBackClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // No action check is made, so the listener fires for both the down and the up event of one
        // back press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (clickListener != null) clickListener.onBackClicked();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public interface OnCommentBackClickListener {
        void onBackClicked();
    }
}
