// Stand-in for DBFlow 4's Update (DBFlow is not served here): "UPDATE `table`", continued by set().
package com.raizlabs.android.dbflow.sql.language;

public class Update<TModel> {

    private final Class<TModel> table;

    Update(Class<TModel> table) {
        this.table = table;
    }

    public Set<TModel> set(SQLOperator... conditions) {
        return new Set<>(table, conditions);
    }
}
