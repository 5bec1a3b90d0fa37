// Stand-in for DBFlow 4's rx2 RXModelQueriable (DBFlow is not served here): a model query run when
// the returned Single is subscribed to.
package com.raizlabs.android.dbflow.rx2.query;

import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;

import java.util.List;

import io.reactivex.Single;

public class RXModelQueriable<TModel> {

    private final ModelQueriable<TModel> modelQueriable;

    public RXModelQueriable(ModelQueriable<TModel> modelQueriable) {
        this.modelQueriable = modelQueriable;
    }

    public Single<List<TModel>> queryList() {
        return Single.fromCallable(modelQueriable::queryList);
    }
}
