// Stand-in for DBFlow 4's IProperty (DBFlow is not served here): a column that a query can name.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {

    /** The quoted column name, as it goes into SQL. */
    String getQuery();
}
