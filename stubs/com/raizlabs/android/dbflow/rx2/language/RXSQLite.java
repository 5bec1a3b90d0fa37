// Stand-in for DBFlow 4's rx2 RXSQLite (DBFlow is not served here): wraps a query so that its
// results come as RxJava 2 types.
package com.raizlabs.android.dbflow.rx2.language;

import com.raizlabs.android.dbflow.rx2.query.RXModelQueriable;
import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;

public class RXSQLite {

    public static <TModel> RXModelQueriable<TModel> rx(ModelQueriable<TModel> modelQueriable) {
        return new RXModelQueriable<>(modelQueriable);
    }
}
