// Stand-in for DBFlow 4's FlowManager (DBFlow is not served here): init(Context) loads the
// app's GeneratedDatabaseHolder (its table list) and hands out databases and model adapters.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class FlowManager {

    private static final String DATABASE_HOLDER = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";

    private static Context context;
    private static DatabaseHolder databaseHolder;

    public static void init(Context context) {
        FlowManager.context = context.getApplicationContext();
        try {
            databaseHolder = (DatabaseHolder) Class.forName(DATABASE_HOLDER).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No " + DATABASE_HOLDER + " found", e);
        }
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init(Context) was not called");
        }
        return context;
    }

    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition database = getHolder().getDatabase(databaseClass);
        if (database == null) {
            throw new IllegalArgumentException("No database registered for " + databaseClass);
        }
        return database;
    }

    /**
     * An unregistered table throws IllegalArgumentException here, while DBFlow throws its own
     * InvalidDBConfiguration, so code that catches one type will not catch the other.
     */
    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition database = getHolder().getDatabaseForTable(table);
        if (database == null) {
            throw new IllegalArgumentException("No table registered for " + table);
        }
        return database;
    }

    @SuppressWarnings("unchecked")
    public static <TModel> ModelAdapter<TModel> getModelAdapter(Class<TModel> table) {
        return (ModelAdapter<TModel>) getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    private static DatabaseHolder getHolder() {
        if (databaseHolder == null) {
            throw new IllegalStateException("FlowManager.init(Context) was not called");
        }
        return databaseHolder;
    }
}
