// Stand-in for DBFlow 4's SQLOperator (DBFlow is not served here): one piece of a WHERE or SET
// clause; its values go into args and the SQL gets '?' placeholders for them.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {

    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
