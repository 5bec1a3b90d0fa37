/*
 * Single-method contract that lets callers ask a tab to refresh.
 */
package xyz.velrorix.android.ui.main;

public interface IMainTabView {
    void refresh();
}
