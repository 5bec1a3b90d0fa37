/*
 * Maps UserModel to the UserModel SQLite table for DBFlow. It returns the DDL and the
 * parameterized insert, update and delete SQL, binds eleven model fields to placeholders, and
 * fills a model from a cursor row. The untyped overrides cast the incoming Object to UserModel and
 * call the typed methods, so another type throws ClassCastException. The model's userId is stored
 * in the id column, the primary key and the only column every lookup matches on. remark, signature
 * and background have no column here, so they never reach the table.
 */
package xyz.velrorix.android.db.entity;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class UserModelAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {

  /**
   * Column handle for id, which holds UserModel.userId; primaryCondition compares it with the
   * model's userId.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> ID = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UserModel.class, "id");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> NICKNAME = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UserModel.class, "nickname");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> AVATAR = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UserModel.class, "avatar");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> CITY = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UserModel.class, "city");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> GENDER = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UserModel.class, "gender");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> BIRTHDAY = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UserModel.class, "birthday");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> AGE = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UserModel.class, "age");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> HEYCODE = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UserModel.class, "heycode");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> THEME_FILE_NAME = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UserModel.class, "theme_file_name");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> SYNC_AT = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UserModel.class, "sync_at");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> STATUS = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UserModel.class, "status");

  /**
   * Eleven columns in the order used by the insert and update placeholders; the arrays, the SQL
   * strings and the bind methods must change together when a column is added.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.sql.language.property.IProperty[]{ID,NICKNAME,AVATAR,CITY,GENDER,BIRTHDAY,AGE,HEYCODE,THEME_FILE_NAME,SYNC_AT,STATUS};

  @Override
  public final Class<UserModel> getModelClass() {
    return UserModel.class;
  }

  @Override
  public final String getTableName() {
    return "`UserModel`";
  }

  @Override
  public final String getCreationQuery() {
    // Every column is TEXT, including age and sync_at, with id as the primary key.
    return "CREATE TABLE IF NOT EXISTS `UserModel`(`id` TEXT, `nickname` TEXT, `avatar` TEXT, `city` TEXT, `gender` TEXT, `birthday` TEXT, `age` TEXT, `heycode` TEXT, `theme_file_name` TEXT, `sync_at` TEXT, `status` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `UserModel`(`id`,`nickname`,`avatar`,`city`,`gender`,`birthday`,`age`,`heycode`,`theme_file_name`,`sync_at`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Rewrites all eleven columns, id included, and finds the row through the twelfth placeholder,
    // which is bound to the same userId. Changing userId in memory before an update therefore
    // targets the row with the new id, not the old one.
    return "UPDATE `UserModel` SET `id`=?,`nickname`=?,`avatar`=?,`city`=?,`gender`=?,`birthday`=?,`age`=?,`heycode`=?,`theme_file_name`=?,`sync_at`=?,`status`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `UserModel` WHERE `id`=?";
  }

  @Override
  public Object newInstance() {
    // Returns a blank UserModel for DBFlow to populate through loadFromCursor.
    return newModel();
  }

  @Override
  public void bindToUpdateStatement(DatabaseStatement statement, Object object) {
    bindToUpdateStatement(statement, (UserModel)object);
  }

  @Override
  public void bindToInsertStatement(DatabaseStatement statement, Object object, int i) {
    bindToInsertValues(statement, (UserModel) object, i);
  }

  @Override
  public void loadFromCursor(FlowCursor cursor, Object object) {
    loadFromCursor(cursor, (UserModel)object);
  }

  @Override
  public void bindToDeleteStatement(DatabaseStatement statement, Object object) {
    bindToDeleteStatement(statement, (UserModel)object);
  }

  @Override
  public boolean exists(Object object, DatabaseWrapper databaseWrapper) {
    return exists((UserModel) object, databaseWrapper);
  }

  @Override
  public OperatorGroup getPrimaryConditionClause(Object object) {
    return primaryCondition((UserModel)object);
  }

  public UserModelAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  public final UserModel newModel() {
    return new UserModel();
  }

  /**
   * Binds positions start+1 to start+11 in insert-column order, so start 0 covers placeholders 1
   * to 11 and start 11 would cover 12 to 22. Null fields bind as SQL NULL.
   */
  public final void bindToInsertValues(DatabaseStatement statement, UserModel model,
      int start) {
    statement.bindStringOrNull(start + 1, model.getUserId());
    statement.bindStringOrNull(start + 2, model.getNickname());
    statement.bindStringOrNull(start + 3, model.getAvatar());
    statement.bindStringOrNull(start + 4, model.getCity());
    statement.bindStringOrNull(start + 5, model.getGender());
    statement.bindStringOrNull(start + 6, model.getBirthday());
    statement.bindStringOrNull(start + 7, model.getAge());
    statement.bindStringOrNull(start + 8, model.getHeycode());
    statement.bindStringOrNull(start + 9, model.getThemeFileName());
    // syncAt is the millisecond string set by fromAccountInfo and is stored as TEXT, so ordering
    // by sync_at in SQL compares text rather than numbers.
    statement.bindStringOrNull(start + 10, model.getSyncAt());
    statement.bindStringOrNull(start + 11, model.getStatus());
  }

  public final void bindToUpdateStatement(DatabaseStatement statement, UserModel model) {
    statement.bindStringOrNull(1, model.getUserId());
    statement.bindStringOrNull(2, model.getNickname());
    statement.bindStringOrNull(3, model.getAvatar());
    statement.bindStringOrNull(4, model.getCity());
    statement.bindStringOrNull(5, model.getGender());
    statement.bindStringOrNull(6, model.getBirthday());
    statement.bindStringOrNull(7, model.getAge());
    statement.bindStringOrNull(8, model.getHeycode());
    statement.bindStringOrNull(9, model.getThemeFileName());
    statement.bindStringOrNull(10, model.getSyncAt());
    // status is the same text that isZombie checks.
    statement.bindStringOrNull(11, model.getStatus());
    // value for the WHERE clause
    statement.bindStringOrNull(12, model.getUserId());
  }

  public final void bindToDeleteStatement(DatabaseStatement statement, UserModel model) {
    statement.bindStringOrNull(1, model.getUserId());
  }

  /**
   * Reads columns by name, and the id column fills userId. Fields without a column keep whatever
   * the fresh model had, which for newModel is null.
   */
  public final void loadFromCursor(FlowCursor cursor, UserModel model) {
    model.setUserId(cursor.getStringOrDefault("id"));
    model.setNickname(cursor.getStringOrDefault("nickname"));
    model.setAvatar(cursor.getStringOrDefault("avatar"));
    model.setCity(cursor.getStringOrDefault("city"));
    model.setGender(cursor.getStringOrDefault("gender"));
    model.setBirthday(cursor.getStringOrDefault("birthday"));
    model.setAge(cursor.getStringOrDefault("age"));
    model.setHeycode(cursor.getStringOrDefault("heycode"));
    model.setThemeFileName(cursor.getStringOrDefault("theme_file_name"));
    model.setSyncAt(cursor.getStringOrDefault("sync_at"));
    model.setStatus(cursor.getStringOrDefault("status"));
  }

  public final boolean exists(UserModel model, DatabaseWrapper databaseWrapper) {
    // True when a SELECT COUNT over rows whose id equals the model's userId finds data.
    return SQLite.selectCountOf().from(UserModel.class).where(new SQLOperator[]{primaryCondition(model)}).hasData(databaseWrapper);
  }

  public final OperatorGroup primaryCondition(UserModel model) {
    // Creates a new clause on each call holding one condition, id equal to the model's userId;
    // exists and getPrimaryConditionClause both use it.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(ID.eq(model.getUserId()));
    return clause;
  }
}
