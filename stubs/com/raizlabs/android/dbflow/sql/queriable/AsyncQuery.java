// Stand-in for DBFlow 4's AsyncQuery (DBFlow is not served here): runs a statement on the
// database's background transaction queue.
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.config.FlowManager;

public class AsyncQuery<TModel> {

    private final BaseModelQueriable<TModel> queriable;

    AsyncQuery(BaseModelQueriable<TModel> queriable) {
        this.queriable = queriable;
    }

    public void execute() {
        FlowManager.getDatabaseForTable(queriable.getTable()).queue(queriable::execute);
    }
}
