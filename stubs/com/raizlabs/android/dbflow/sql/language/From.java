// Stand-in for DBFlow 4's From (DBFlow is not served here): "<select or delete> FROM `table`",
// queryable as is or continued by where().
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.queriable.BaseModelQueriable;

import java.util.List;

public class From<TModel> extends BaseModelQueriable<TModel> {

    private final String head;
    private final boolean countQuery;

    From(Class<TModel> table, String head, boolean countQuery) {
        super(table);
        this.head = head;
        this.countQuery = countQuery;
    }

    public Where<TModel> where(SQLOperator... conditions) {
        return new Where<>(this, conditions);
    }

    @Override
    public void appendQuery(StringBuilder query, List<Object> args) {
        query.append(head).append(getTableName());
    }

    @Override
    public boolean isCountQuery() {
        return countQuery;
    }
}
