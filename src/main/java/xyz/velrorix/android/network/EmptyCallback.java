/*
 * Callback whose two methods are both empty. It fits calls whose outcome does not matter, and
 * failures are dropped without notice.
 */
package xyz.velrorix.android.network;

import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.Callback;
import xyz.velrorix.android.api.Response;

/**
 * 不关心结果的回调
 */
public class EmptyCallback<T> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }
}
