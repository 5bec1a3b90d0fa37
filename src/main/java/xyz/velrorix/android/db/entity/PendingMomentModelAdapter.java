/*
 * Maps PendingMomentModel to its SQLite table for DBFlow. It gives the DDL and the parameterized
 * insert, update and delete SQL, binds six fields to placeholders and reads rows back into models.
 * The Object overrides cast their argument and hand off to the typed methods. The row key is the
 * uuid column. The path and timestamp columns have camelCase names, unlike the snake_case names of
 * the friend and user tables.
 */
package xyz.velrorix.android.db.entity;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class PendingMomentModelAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {

  /**
   * Names the uuid column; inside this class the constant UUID refers to this property, not to
   * java.util.UUID.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> UUID = new com.raizlabs.android.dbflow.sql.language.property.Property<>(PendingMomentModel.class, "uuid");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> TYPE = new com.raizlabs.android.dbflow.sql.language.property.Property<>(PendingMomentModel.class, "type");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> CONTENT = new com.raizlabs.android.dbflow.sql.language.property.Property<>(PendingMomentModel.class, "content");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> LOCAL_PATH = new com.raizlabs.android.dbflow.sql.language.property.Property<>(PendingMomentModel.class, "localPath");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> STATUS = new com.raizlabs.android.dbflow.sql.language.property.Property<>(PendingMomentModel.class, "status");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<Long> CREATE_AT = new com.raizlabs.android.dbflow.sql.language.property.Property<>(PendingMomentModel.class, "createAt");

  public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.sql.language.property.IProperty[]{UUID,TYPE,CONTENT,LOCAL_PATH,STATUS,CREATE_AT};

  @Override
  public final Class<PendingMomentModel> getModelClass() {
    return PendingMomentModel.class;
  }

  @Override
  public final String getTableName() {
    return "`PendingMomentModel`";
  }

  @Override
  public final String getCreationQuery() {
    // uuid is the primary key; status and createAt are INTEGER columns while the other columns are
    // TEXT.
    return "CREATE TABLE IF NOT EXISTS `PendingMomentModel`(`uuid` TEXT, `type` TEXT, `content` TEXT, `localPath` TEXT, `status` INTEGER, `createAt` INTEGER, PRIMARY KEY(`uuid`))";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `PendingMomentModel`(`uuid`,`type`,`content`,`localPath`,`status`,`createAt`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Rewrites all six columns, uuid included, and finds the row by the seventh placeholder, which
    // bindToUpdateStatement binds to the same uuid.
    return "UPDATE `PendingMomentModel` SET `uuid`=?,`type`=?,`content`=?,`localPath`=?,`status`=?,`createAt`=? WHERE `uuid`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `PendingMomentModel` WHERE `uuid`=?";
  }

  @Override
  public Object newInstance() {
    return newModel();
  }

  @Override
  public void bindToUpdateStatement(DatabaseStatement statement, Object object) {
    bindToUpdateStatement(statement, (PendingMomentModel)object);
  }

  @Override
  public void bindToInsertStatement(DatabaseStatement statement, Object object, int i) {
    bindToInsertValues(statement, (PendingMomentModel) object, i);
  }

  @Override
  public void loadFromCursor(FlowCursor cursor, Object object) {
    loadFromCursor(cursor, (PendingMomentModel)object);
  }

  @Override
  public void bindToDeleteStatement(DatabaseStatement statement, Object object) {
    bindToDeleteStatement(statement, (PendingMomentModel)object);
  }

  @Override
  public boolean exists(Object object, DatabaseWrapper databaseWrapper) {
    return exists((PendingMomentModel) object, databaseWrapper);
  }

  @Override
  public OperatorGroup getPrimaryConditionClause(Object object) {
    return primaryCondition((PendingMomentModel)object);
  }

  public PendingMomentModelAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  public final PendingMomentModel newModel() {
    // The no-arg constructor draws a fresh random uuid and the current time, which loadFromCursor
    // then replaces with the stored values.
    return new PendingMomentModel();
  }

  /**
   * Binds the fields at start+1 through start+6 in the column order of the insert query, so start
   * 0 gives positions 1 to 6. String fields that are null bind as SQL NULL.
   */
  public final void bindToInsertValues(DatabaseStatement statement, PendingMomentModel model,
      int start) {
    statement.bindStringOrNull(start + 1, model.getUuid());
    statement.bindStringOrNull(start + 2, model.getType());
    statement.bindStringOrNull(start + 3, model.getContent());
    statement.bindStringOrNull(start + 4, model.getLocalPath());
    // status is an int widened to long for binding; createAt is already a long of epoch
    // milliseconds.
    statement.bindLong(start + 5, model.getStatus());
    statement.bindLong(start + 6, model.getCreateAt());
  }

  public final void bindToUpdateStatement(DatabaseStatement statement, PendingMomentModel model) {
    statement.bindStringOrNull(1, model.getUuid());
    statement.bindStringOrNull(2, model.getType());
    statement.bindStringOrNull(3, model.getContent());
    statement.bindStringOrNull(4, model.getLocalPath());
    statement.bindLong(5, model.getStatus());
    statement.bindLong(6, model.getCreateAt());
    // value for the WHERE clause
    statement.bindStringOrNull(7, model.getUuid());
  }

  public final void bindToDeleteStatement(DatabaseStatement statement, PendingMomentModel model) {
    statement.bindStringOrNull(1, model.getUuid());
  }

  /**
   * Columns are read by name; the OrDefault getters return a default instead of the stored value
   * when a column is absent or NULL.
   */
  public final void loadFromCursor(FlowCursor cursor, PendingMomentModel model) {
    model.setUuid(cursor.getStringOrDefault("uuid"));
    model.setType(cursor.getStringOrDefault("type"));
    model.setContent(cursor.getStringOrDefault("content"));
    model.setLocalPath(cursor.getStringOrDefault("localPath"));
    model.setStatus(cursor.getIntOrDefault("status"));
    model.setCreateAt(cursor.getLongOrDefault("createAt"));
  }

  public final boolean exists(PendingMomentModel model, DatabaseWrapper databaseWrapper) {
    // True when a SELECT COUNT filtered by primaryCondition finds a row with this model's uuid.
    return SQLite.selectCountOf().from(PendingMomentModel.class).where(new SQLOperator[]{primaryCondition(model)}).hasData(databaseWrapper);
  }

  /**
   * Builds the uuid equality clause used by exists and, through getPrimaryConditionClause, by
   * DBFlow's key lookups.
   */
  public final OperatorGroup primaryCondition(PendingMomentModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(UUID.eq(model.getUuid()));
    return clause;
  }
}
