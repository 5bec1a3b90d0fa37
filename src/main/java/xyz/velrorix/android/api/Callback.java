/*
 * Gets either a wrapped Response or the Throwable for a Call.
 */
package xyz.velrorix.android.api;

public interface Callback<T> {

    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
