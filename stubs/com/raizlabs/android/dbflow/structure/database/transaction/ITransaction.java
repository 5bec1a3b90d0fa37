// Stand-in for DBFlow 4's ITransaction (DBFlow is not served here): the work a Transaction runs.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public interface ITransaction {

    void execute(DatabaseWrapper databaseWrapper);
}
