/*
 * Maps FriendModel to the FriendModel SQLite table for DBFlow. It supplies the table's DDL and its
 * parameterized insert, update and delete SQL, binds model fields to their placeholders, and fills
 * models from cursor rows. The untyped overrides cast the Object they receive and delegate to the
 * typed methods below, so any other type fails with ClassCastException. Every key lookup, whether
 * for exists, update or delete, matches on user_id alone.
 */
package xyz.velrorix.android.db.entity;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class FriendModelAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {

  /**
   * Column handle for user_id, the primary key; primaryCondition builds the key match from it.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> USER_ID = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FriendModel.class, "user_id");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> SYNC_AT = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FriendModel.class, "sync_at");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> FRIENDSHIP_TIME = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FriendModel.class, "friendship_time");

  /**
   * Lists the three columns in the same order as the insert and update placeholders.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.sql.language.property.IProperty[]{USER_ID,SYNC_AT,FRIENDSHIP_TIME};

  @Override
  public final Class<FriendModel> getModelClass() {
    return FriendModel.class;
  }

  @Override
  public final String getTableName() {
    return "`FriendModel`";
  }

  @Override
  public final String getCreationQuery() {
    // user_id is the primary key, so a second insert with the same id conflicts with the existing
    // row; sync_at and friendship_time are plain TEXT.
    return "CREATE TABLE IF NOT EXISTS `FriendModel`(`user_id` TEXT, `sync_at` TEXT, `friendship_time` TEXT, PRIMARY KEY(`user_id`))";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `FriendModel`(`user_id`,`sync_at`,`friendship_time`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Also sets user_id from the model and locates the row through the fourth placeholder, which
    // bindToUpdateStatement fills with the same id, so this statement never moves a row to a
    // different key.
    return "UPDATE `FriendModel` SET `user_id`=?,`sync_at`=?,`friendship_time`=? WHERE `user_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `FriendModel` WHERE `user_id`=?";
  }

  @Override
  public Object newInstance() {
    // Returns a fresh FriendModel for DBFlow to fill through loadFromCursor.
    return newModel();
  }

  @Override
  public void bindToUpdateStatement(DatabaseStatement statement, Object object) {
    bindToUpdateStatement(statement, (FriendModel)object);
  }

  @Override
  public void bindToInsertStatement(DatabaseStatement statement, Object object, int i) {
    bindToInsertValues(statement, (FriendModel) object, i);
  }

  @Override
  public void loadFromCursor(FlowCursor cursor, Object object) {
    loadFromCursor(cursor, (FriendModel)object);
  }

  @Override
  public void bindToDeleteStatement(DatabaseStatement statement, Object object) {
    bindToDeleteStatement(statement, (FriendModel)object);
  }

  @Override
  public boolean exists(Object object, DatabaseWrapper databaseWrapper) {
    return exists((FriendModel) object, databaseWrapper);
  }

  @Override
  public OperatorGroup getPrimaryConditionClause(Object object) {
    return primaryCondition((FriendModel)object);
  }

  public FriendModelAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  public final FriendModel newModel() {
    return new FriendModel();
  }

  /**
   * Binds the three fields at positions start+1 to start+3. With start 0 they land on placeholders
   * 1, 2 and 3 of the insert query, and a nonzero start shifts them, so start 3 gives 4 to 6. Null
   * fields bind as SQL NULL.
   */
  public final void bindToInsertValues(DatabaseStatement statement, FriendModel model,
      int start) {
    statement.bindStringOrNull(start + 1, model.getUserId());
    statement.bindStringOrNull(start + 2, model.getSyncAt());
    statement.bindStringOrNull(start + 3, model.getFriendshipTime());
  }

  public final void bindToUpdateStatement(DatabaseStatement statement, FriendModel model) {
    statement.bindStringOrNull(1, model.getUserId());
    statement.bindStringOrNull(2, model.getSyncAt());
    statement.bindStringOrNull(3, model.getFriendshipTime());
    // value for the WHERE clause
    statement.bindStringOrNull(4, model.getUserId());
  }

  public final void bindToDeleteStatement(DatabaseStatement statement, FriendModel model) {
    statement.bindStringOrNull(1, model.getUserId());
  }

  /**
   * Reads each column by name rather than position, so column order in the cursor does not matter;
   * the user link is not touched.
   */
  public final void loadFromCursor(FlowCursor cursor, FriendModel model) {
    model.setUserId(cursor.getStringOrDefault("user_id"));
    model.setSyncAt(cursor.getStringOrDefault("sync_at"));
    model.setFriendshipTime(cursor.getStringOrDefault("friendship_time"));
  }

  public final boolean exists(FriendModel model, DatabaseWrapper databaseWrapper) {
    // True when a SELECT COUNT filtered by primaryCondition finds a row with this user id.
    return SQLite.selectCountOf().from(FriendModel.class).where(new SQLOperator[]{primaryCondition(model)}).hasData(databaseWrapper);
  }

  public final OperatorGroup primaryCondition(FriendModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(USER_ID.eq(model.getUserId()));
    return clause;
  }
}
