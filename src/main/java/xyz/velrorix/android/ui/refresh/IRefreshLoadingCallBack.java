/*
 * Pair of calls for showing and hiding a loading indicator.
 */
package xyz.velrorix.android.ui.refresh;

public interface IRefreshLoadingCallBack {

    void showLoading();

    void hideLoading();

}
