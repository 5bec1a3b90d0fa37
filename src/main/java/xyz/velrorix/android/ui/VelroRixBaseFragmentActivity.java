/*
 * Gives activities that extend FragmentActivity the same progress-dialog helpers as the AppCompat
 * base. Creation binds LifecycleHelper, and every show and hide method works on one lazily created
 * dialog.
 */
package xyz.velrorix.android.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.common.lifecycle.LifecycleHelper;

import xyz.velrorix.android.ui.widget.dialog.VelroRixProgressDialog;

public class VelroRixBaseFragmentActivity extends FragmentActivity {

    private VelroRixProgressDialog velroRixProgressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LifecycleHelper.bind(this);
    }


    public void showLoading() {
        showLoading(true);
    }

    /**
     * Returns while finishing; the shared dialog is created once and shown only if it is not
     * already visible.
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

    /**
     * Does nothing before any dialog exists or while finishing; exceptions from dismiss are
     * ignored.
     */
    public void hideLoading() {
        if (velroRixProgressDialog == null || isFinishing()) {
            return;
        }
        try {
            velroRixProgressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Shows with no finishing or visibility check, after making the dialog non-cancelable and
     * setting its message.
     */
    public void showUncancelableLoading(String msg){
        if (velroRixProgressDialog == null) {
            velroRixProgressDialog = new VelroRixProgressDialog(this);
        }
        velroRixProgressDialog.setCancelable(false);
        velroRixProgressDialog.setMessage(msg);
        velroRixProgressDialog.show();
    }

    /**
     * Makes the dialog cancelable again before dismissing it, and swallows dismiss errors.
     */
    public void hideUncancelableLoading() {
        if (velroRixProgressDialog != null && !isFinishing()) {
            velroRixProgressDialog.setCancelable(true);
            try {
                velroRixProgressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
