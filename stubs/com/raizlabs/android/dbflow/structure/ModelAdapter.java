// Stand-in for DBFlow 4's ModelAdapter (DBFlow is not served here): the per-table adapter that the
// app's *ModelAdapter classes extend. They supply the table's SQL, bindings and cursor loading;
// this class saves, updates, deletes and loads models through them.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<TModel> {

    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public abstract Class<TModel> getModelClass();

    public abstract String getTableName();

    public abstract String getCreationQuery();

    public abstract String getInsertStatementQuery();

    public abstract String getUpdateStatementQuery();

    public abstract String getDeleteStatementQuery();

    public abstract TModel newInstance();

    public abstract void bindToUpdateStatement(DatabaseStatement statement, TModel model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, TModel model, int start);

    public abstract void loadFromCursor(FlowCursor cursor, TModel model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, TModel model);

    public abstract boolean exists(TModel model, DatabaseWrapper databaseWrapper);

    public abstract OperatorGroup getPrimaryConditionClause(TModel model);

    /** Updates the row when it exists, inserts it otherwise. */
    public boolean save(TModel model) {
        DatabaseWrapper db = databaseDefinition.getWritableDatabase();
        return exists(model, db) ? update(model) : insert(model) != -1;
    }

    public long insert(TModel model) {
        DatabaseStatement statement = databaseDefinition.getWritableDatabase().compileStatement(getInsertStatementQuery());
        try {
            bindToInsertStatement(statement, model, 0);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    public boolean update(TModel model) {
        DatabaseStatement statement = databaseDefinition.getWritableDatabase().compileStatement(getUpdateStatementQuery());
        try {
            bindToUpdateStatement(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }

    public boolean delete(TModel model) {
        DatabaseStatement statement = databaseDefinition.getWritableDatabase().compileStatement(getDeleteStatementQuery());
        try {
            bindToDeleteStatement(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }

    /** Fills the model from its stored row (found by primary key); leaves it as is when there is none. */
    public void load(TModel model) {
        FlowCursor cursor = SQLite.select().from(getModelClass()).where(getPrimaryConditionClause(model))
                .query(databaseDefinition.getWritableDatabase());
        try {
            if (cursor.moveToFirst()) {
                loadFromCursor(cursor, model);
            }
        } finally {
            cursor.close();
        }
    }
}
