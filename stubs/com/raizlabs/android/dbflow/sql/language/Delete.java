// Stand-in for DBFlow 4's Delete (DBFlow is not served here): "DELETE FROM".
package com.raizlabs.android.dbflow.sql.language;

public class Delete {

    Delete() {
    }

    public <TModel> From<TModel> from(Class<TModel> table) {
        return new From<>(table, "DELETE FROM ", false);
    }
}
