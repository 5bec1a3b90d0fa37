// Stand-in for DBFlow 4's AndroidDatabase (DBFlow is not served here): DatabaseWrapper over an
// android.database.sqlite.SQLiteDatabase.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;

public class AndroidDatabase implements DatabaseWrapper {

    private final SQLiteDatabase database;

    public AndroidDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public DatabaseStatement compileStatement(String rawQuery) {
        return new DatabaseStatement(database.compileStatement(rawQuery));
    }

    /**
     * Here the arguments are typed values, each bound with its own SQL type, while DBFlow's
     * rawQuery takes a String[] of selection arguments that are bound as text.
     */
    @Override
    public FlowCursor rawQuery(String query, final Object[] args) {
        return new FlowCursor(database.rawQueryWithFactory((db, driver, editTable, program) -> {
            for (int i = 0; i < args.length; i++) {
                bind(program, i + 1, args[i]);
            }
            return new SQLiteCursor(driver, editTable, program);
        }, query, null, null));
    }

    /** Binds one value with its SQL type (NULL, INTEGER, REAL, BLOB or TEXT). */
    static void bind(SQLiteProgram program, int index, Object value) {
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Float || value instanceof Double) {
            program.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            program.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            program.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof byte[]) {
            program.bindBlob(index, (byte[]) value);
        } else {
            program.bindString(index, value.toString());
        }
    }
}
