// Stand-in for DBFlow 4's DatabaseWrapper (DBFlow is not served here): the database handle that
// transactions, statements and queries run on.
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseWrapper {

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    DatabaseStatement compileStatement(String rawQuery);

    /** Runs a query; args are bound as SQL parameters to its '?' placeholders, in order. */
    FlowCursor rawQuery(String query, Object[] args);
}
