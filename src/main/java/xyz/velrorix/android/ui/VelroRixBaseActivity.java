/*
 * Base activity that binds itself to LifecycleHelper on creation and offers shared UI helpers: a
 * keyboard hide, a network error page with a retry hook, and show and hide methods. All the show
 * and hide methods drive one lazily created progress dialog, so any hide call closes whichever
 * show opened it.
 */
package xyz.velrorix.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.common.lifecycle.LifecycleHelper;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.widget.dialog.VelroRixProgressDialog;

public class VelroRixBaseActivity extends AppCompatActivity {

    private VelroRixProgressDialog velroRixProgressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LifecycleHelper.bind(this);
    }

    /**
     * Static, so any caller with a context can close the keyboard attached to the given view's
     * window.
     */
    public static void hideInput(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
    }

    public void showLoading() {
        showLoading(true);
    }

    /**
     * Skipped while the activity is finishing; the dialog is reused and shown only when it is not
     * already visible, so repeated calls do not stack.
     */
    public void showLoading(boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (velroRixProgressDialog == null) {
            velroRixProgressDialog = new VelroRixProgressDialog(this);
        }
        velroRixProgressDialog.setCancelable(cancelable);
        if (!velroRixProgressDialog.isShowing()) {
            velroRixProgressDialog.show();
        }
    }

    public void hideLoading() {
        // Nothing to do if no dialog was ever created; dismiss failures are swallowed.
        if (velroRixProgressDialog == null || isFinishing()) {
            return;
        }
        try {
            velroRixProgressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Has no finishing or already-showing check, and also sets the dialog message.
     */
    public void showUncancelableLoading(String msg) {
        if (velroRixProgressDialog == null) {
            velroRixProgressDialog = new VelroRixProgressDialog(this);
        }
        velroRixProgressDialog.setCancelable(false);
        velroRixProgressDialog.setMessage(msg);
        velroRixProgressDialog.show();
    }

    public void hideUncancelableLoading() {
        if (velroRixProgressDialog != null && !isFinishing()) {
            // Cancelable is reset before dismissing so the shared dialog is not left locked.
            velroRixProgressDialog.setCancelable(true);
            try {
                velroRixProgressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inflates the error page; the retry button forwards to retryListener, and a null listener
     * makes the tap do nothing.
     */
    public View getNetworkErrorView(final View.OnClickListener retryListener) {
        View v = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_error_network_page, null);
        v.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (retryListener != null) {
                    retryListener.onClick(view);
                }
            }
        });
        return v;
    }
}
