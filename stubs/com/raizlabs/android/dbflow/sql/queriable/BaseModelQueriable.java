// Stand-in for DBFlow 4's BaseModelQueriable (DBFlow is not served here): runs a built statement
// on the table's database (android.database.sqlite), its values bound as SQL parameters, and
// loads the rows into models through the table's ModelAdapter.
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseModelQueriable<TModel> implements ModelQueriable<TModel> {

    private final Class<TModel> table;

    protected BaseModelQueriable(Class<TModel> table) {
        this.table = table;
    }

    /** Appends this statement's SQL to query and its values, in placeholder order, to args. */
    public abstract void appendQuery(StringBuilder query, List<Object> args);

    public boolean isCountQuery() {
        return false;
    }

    public Class<TModel> getTable() {
        return table;
    }

    protected String getTableName() {
        return getModelAdapter().getTableName();
    }

    public FlowCursor query(DatabaseWrapper databaseWrapper) {
        StringBuilder query = new StringBuilder();
        List<Object> args = new ArrayList<>();
        appendQuery(query, args);
        return databaseWrapper.rawQuery(query.toString(), args.toArray());
    }

    @Override
    public List<TModel> queryList() {
        List<TModel> models = new ArrayList<>();
        FlowCursor cursor = query(getDatabase());
        try {
            while (cursor.moveToNext()) {
                TModel model = getModelAdapter().newInstance();
                getModelAdapter().loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    public TModel querySingle() {
        FlowCursor cursor = query(getDatabase());
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            TModel model = getModelAdapter().newInstance();
            getModelAdapter().loadFromCursor(cursor, model);
            return model;
        } finally {
            cursor.close();
        }
    }

    /** True when a count query counts more than 0, or when any other query returns a row. */
    public boolean hasData(DatabaseWrapper databaseWrapper) {
        FlowCursor cursor = query(databaseWrapper);
        try {
            return cursor.moveToFirst() && (!isCountQuery() || cursor.getLong(0) > 0);
        } finally {
            cursor.close();
        }
    }

    /** Runs the statement (an update or a delete) without reading results. */
    public void execute() {
        StringBuilder query = new StringBuilder();
        List<Object> args = new ArrayList<>();
        appendQuery(query, args);
        DatabaseStatement statement = getDatabase().compileStatement(query.toString());
        try {
            for (int i = 0; i < args.size(); i++) {
                statement.bindObject(i + 1, args.get(i));
            }
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public AsyncQuery<TModel> async() {
        return new AsyncQuery<>(this);
    }

    private ModelAdapter<TModel> getModelAdapter() {
        return FlowManager.getModelAdapter(table);
    }

    private DatabaseWrapper getDatabase() {
        return FlowManager.getDatabaseForTable(table).getWritableDatabase();
    }
}
