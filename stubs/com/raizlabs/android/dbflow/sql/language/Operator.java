// Stand-in for DBFlow 4's Operator (DBFlow is not served here): "`column`=?" with its value as a
// SQL parameter.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator<T> implements SQLOperator {

    private final String columnName;
    private final T value;

    public static <T> Operator<T> op(String columnName, T value) {
        return new Operator<>(columnName, value);
    }

    private Operator(String columnName, T value) {
        this.columnName = columnName;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(columnName).append("=?");
        args.add(value);
    }
}
