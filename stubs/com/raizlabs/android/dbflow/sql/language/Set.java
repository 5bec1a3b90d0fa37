// Stand-in for DBFlow 4's Set (DBFlow is not served here): "UPDATE `table` SET `a`=?,`b`=?" with the
// values as SQL parameters.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.queriable.BaseModelQueriable;

import java.util.List;

public class Set<TModel> extends BaseModelQueriable<TModel> {

    private final SQLOperator[] assignments;

    Set(Class<TModel> table, SQLOperator[] assignments) {
        super(table);
        this.assignments = assignments;
    }

    public Where<TModel> where(SQLOperator... conditions) {
        return new Where<>(this, conditions);
    }

    @Override
    public void appendQuery(StringBuilder query, List<Object> args) {
        query.append("UPDATE ").append(getTableName()).append(" SET ");
        for (int i = 0; i < assignments.length; i++) {
            if (i > 0) {
                query.append(',');
            }
            assignments[i].appendConditionToQuery(query, args);
        }
    }
}
