// Written by hand in place of the class DBFlow's annotation processor generates for the app (no
// processor runs here): FlowManager.init(Context) loads it by this name. It declares the app's one
// database, xyz.velrorix.android.db.Database (version 1), and its three tables.
package com.raizlabs.android.dbflow.config;

import xyz.velrorix.android.db.Database;
import xyz.velrorix.android.db.entity.FriendModelAdapter;
import xyz.velrorix.android.db.entity.PendingMomentModelAdapter;
import xyz.velrorix.android.db.entity.UserModelAdapter;

public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        DatabaseDefinition database = new DatabaseDefinition(Database.class, 1);
        database.addModelAdapter(new UserModelAdapter(database), this);
        database.addModelAdapter(new FriendModelAdapter(database), this);
        database.addModelAdapter(new PendingMomentModelAdapter(database), this);
    }
}
