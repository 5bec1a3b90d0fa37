// Stand-in for DBFlow 4's Where (DBFlow is not served here): "<query> WHERE a AND b", the values
// of the conditions going in as SQL parameters.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.queriable.BaseModelQueriable;

import java.util.List;

public class Where<TModel> extends BaseModelQueriable<TModel> {

    private final BaseModelQueriable<TModel> parent;
    private final SQLOperator[] conditions;

    Where(BaseModelQueriable<TModel> parent, SQLOperator[] conditions) {
        super(parent.getTable());
        this.parent = parent;
        this.conditions = conditions;
    }

    @Override
    public void appendQuery(StringBuilder query, List<Object> args) {
        parent.appendQuery(query, args);
        if (conditions.length > 0) {
            query.append(" WHERE ");
            for (int i = 0; i < conditions.length; i++) {
                if (i > 0) {
                    query.append(" AND ");
                }
                conditions[i].appendConditionToQuery(query, args);
            }
        }
    }

    @Override
    public boolean isCountQuery() {
        return parent.isCountQuery();
    }
}
