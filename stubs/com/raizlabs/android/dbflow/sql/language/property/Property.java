// Stand-in for DBFlow 4's Property (DBFlow is not served here): a typed column of a table that
// builds equality conditions.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty {

    private final String columnName;

    public Property(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    @Override
    public String getQuery() {
        return "`" + columnName + "`";
    }

    public Operator<T> eq(T value) {
        return Operator.op(getQuery(), value);
    }

    public Operator<T> is(T value) {
        return eq(value);
    }
}
