// Stand-in for DBFlow 4's Select (DBFlow is not served here): "SELECT <columns> FROM" or
// "SELECT COUNT(<columns>) FROM".
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {

    private final boolean count;
    private final IProperty[] properties;

    Select(boolean count, IProperty[] properties) {
        this.count = count;
        this.properties = properties;
    }

    public <TModel> From<TModel> from(Class<TModel> table) {
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            columns.append(columns.length() > 0 ? "," : "").append(property.getQuery());
        }
        String selection = columns.length() > 0 ? columns.toString() : "*";
        return new From<>(table, "SELECT " + (count ? "COUNT(" + selection + ")" : selection) + " FROM ", count);
    }
}
