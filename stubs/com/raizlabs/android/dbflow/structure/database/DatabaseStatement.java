// Stand-in for DBFlow 4's DatabaseStatement (DBFlow is not served here): a compiled SQLite
// statement whose values are bound as parameters.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

public class DatabaseStatement {

    private final SQLiteStatement statement;

    public DatabaseStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindStringOrNull(int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    /** Binds a value of any column type (see AndroidDatabase). */
    public void bindObject(int index, Object value) {
        AndroidDatabase.bind(statement, index, value);
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public long executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    public void close() {
        statement.close();
    }
}
