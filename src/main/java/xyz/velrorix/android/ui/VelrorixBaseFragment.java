/*
 * Base fragment that gives subclasses one lazily created, reused progress dialog and an inflated
 * network-error page whose retry button forwards clicks to a caller's listener.
 */
package xyz.velrorix.android.ui;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.widget.dialog.VelroRixProgressDialog;

public class VelrorixBaseFragment extends  Fragment {


	private VelroRixProgressDialog velroRixProgressDialog;


	public void showLoading(boolean cancelable) {
		// Does nothing once the host activity is finishing, and shows the dialog only when it is
		// not already showing, so repeated calls do not stack it.
		if (getActivity().isFinishing()) return;
		if (velroRixProgressDialog == null) {
			velroRixProgressDialog = new VelroRixProgressDialog(getActivity());
		}
		velroRixProgressDialog.setCancelable(cancelable);
		if (!velroRixProgressDialog.isShowing()) {
			velroRixProgressDialog.show();
		}
	}




	public void hideUncancelableLoading() {
		if (velroRixProgressDialog != null && !getActivity().isFinishing()) {
			velroRixProgressDialog.setCancelable(true);
			try {
				velroRixProgressDialog.dismiss();
			} catch (Exception ex) {
				//ignore
			}
		}
	}



	public View getNetworkErrorView(final View.OnClickListener listener){
		// Inflated without a parent, so the caller must attach the view; a null listener makes
		// retry a no-op.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.velrorix_layout_error_network_page,null);
		view.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return view;
	}
}
