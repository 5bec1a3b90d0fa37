// Stand-in for DBFlow 4's ModelQueriable (DBFlow is not served here): a query that loads models.
package com.raizlabs.android.dbflow.sql.queriable;

import java.util.List;

public interface ModelQueriable<TModel> {

    List<TModel> queryList();
}
