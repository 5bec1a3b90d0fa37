/*
 * Declares a member-less marker type that FragmentDispatcher implements and returns from install.
 */
package xyz.velrorix.android.fragment.callback;

public interface FragmentCallbackMarker {   //标记接口

}
