package xyz.velrorix.android.db.entity;

import com.raizlabs.android.dbflow.f.a.o;
import com.raizlabs.android.dbflow.f.a.p;
import com.raizlabs.android.dbflow.f.a.q;
import com.raizlabs.android.dbflow.g.a.g;
import com.raizlabs.android.dbflow.g.a.i;
import com.raizlabs.android.dbflow.g.a.j;

public final class UserModelAdapter extends com.raizlabs.android.dbflow.g.f {

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> ID = new com.raizlabs.android.dbflow.f.a.a.b_2<>(UserModel.class, "id");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> NICKNAME = new com.raizlabs.android.dbflow.f.a.a.b_2<>(UserModel.class, "nickname");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> AVATAR = new com.raizlabs.android.dbflow.f.a.a.b_2<>(UserModel.class, "avatar");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> CITY = new com.raizlabs.android.dbflow.f.a.a.b_2<>(UserModel.class, "city");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> GENDER = new com.raizlabs.android.dbflow.f.a.a.b_2<>(UserModel.class, "gender");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> BIRTHDAY = new com.raizlabs.android.dbflow.f.a.a.b_2<>(UserModel.class, "birthday");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> AGE = new com.raizlabs.android.dbflow.f.a.a.b_2<>(UserModel.class, "age");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> HEYCODE = new com.raizlabs.android.dbflow.f.a.a.b_2<>(UserModel.class, "heycode");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> THEME_FILE_NAME = new com.raizlabs.android.dbflow.f.a.a.b_2<>(UserModel.class, "theme_file_name");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> SYNC_AT = new com.raizlabs.android.dbflow.f.a.a.b_2<>(UserModel.class, "sync_at");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> STATUS = new com.raizlabs.android.dbflow.f.a.a.b_2<>(UserModel.class, "status");

  public static final com.raizlabs.android.dbflow.f.a.a.a_2[] ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.f.a.a.a_2[]{ID,NICKNAME,AVATAR,CITY,GENDER,BIRTHDAY,AGE,HEYCODE,THEME_FILE_NAME,SYNC_AT,STATUS};

  @Override
  public final Class<UserModel> n() {
    return UserModel.class;
  }

  @Override
  public final String b() {
    return "`UserModel`";
  }

  @Override
  public final String h() {
    return "CREATE TABLE IF NOT EXISTS `UserModel`(`id` TEXT, `nickname` TEXT, `avatar` TEXT, `city` TEXT, `gender` TEXT, `birthday` TEXT, `age` TEXT, `heycode` TEXT, `theme_file_name` TEXT, `sync_at` TEXT, `status` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final String j() {
    return "INSERT INTO `UserModel`(`id`,`nickname`,`avatar`,`city`,`gender`,`birthday`,`age`,`heycode`,`theme_file_name`,`sync_at`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String k() {
    return "UPDATE `UserModel` SET `id`=?,`nickname`=?,`avatar`=?,`city`=?,`gender`=?,`birthday`=?,`age`=?,`heycode`=?,`theme_file_name`=?,`sync_at`=?,`status`=? WHERE `id`=?";
  }

  @Override
  public final String l() {
    return "DELETE FROM `UserModel` WHERE `id`=?";
  }

  @Override
  public Object a() {
    return newModel();
  }

  @Override
  public void a(g statement, Object object) {
    bindToUpdateStatement(statement, (UserModel)object);
  }

  @Override
  public void a(g statement, Object object, int i) {
    bindToInsertValues(statement, (UserModel) object, i);
  }

  @Override
  public void a(j cursor, Object object) {
    loadFromCursor(cursor, (UserModel)object);
  }

  @Override
  public void b(g statement, Object object) {
    bindToDeleteStatement(statement, (UserModel)object);
  }

  @Override
  public boolean d(Object object, i databaseWrapper) {
    return exists((UserModel) object, databaseWrapper);
  }

  @Override
  public o e(Object object) {
    return primaryCondition((UserModel)object);
  }

  public UserModelAdapter(com.raizlabs.android.dbflow.config.b_2 databaseDefinition) {
    super(databaseDefinition);
  }

  public final UserModel newModel() {
    return new UserModel();
  }

  public final void bindToInsertValues(g statement, UserModel model,
      int start) {
    statement.b(start + 1, model.getUserId());
    statement.b(start + 2, model.getNickname());
    statement.b(start + 3, model.getAvatar());
    statement.b(start + 4, model.getCity());
    statement.b(start + 5, model.getGender());
    statement.b(start + 6, model.getBirthday());
    statement.b(start + 7, model.getAge());
    statement.b(start + 8, model.getHeycode());
    statement.b(start + 9, model.getThemeFileName());
    statement.b(start + 10, model.getSyncAt());
    statement.b(start + 11, model.getStatus());
  }

  public final void bindToUpdateStatement(g statement, UserModel model) {
    statement.b(1, model.getUserId());
    statement.b(2, model.getNickname());
    statement.b(3, model.getAvatar());
    statement.b(4, model.getCity());
    statement.b(5, model.getGender());
    statement.b(6, model.getBirthday());
    statement.b(7, model.getAge());
    statement.b(8, model.getHeycode());
    statement.b(9, model.getThemeFileName());
    statement.b(10, model.getSyncAt());
    statement.b(11, model.getStatus());
    // value for the WHERE clause
    statement.b(12, model.getUserId());
  }

  public final void bindToDeleteStatement(g statement, UserModel model) {
    statement.b(1, model.getUserId());
  }

  public final void loadFromCursor(j cursor, UserModel model) {
    model.setUserId(cursor.a("id"));
    model.setNickname(cursor.a("nickname"));
    model.setAvatar(cursor.a("avatar"));
    model.setCity(cursor.a("city"));
    model.setGender(cursor.a("gender"));
    model.setBirthday(cursor.a("birthday"));
    model.setAge(cursor.a("age"));
    model.setHeycode(cursor.a("heycode"));
    model.setThemeFileName(cursor.a("theme_file_name"));
    model.setSyncAt(cursor.a("sync_at"));
    model.setStatus(cursor.a("status"));
  }

  public final boolean exists(UserModel model, i databaseWrapper) {
    return q.b().a(UserModel.class).a(new p[]{primaryCondition(model)}).c(databaseWrapper);
  }

  public final o primaryCondition(UserModel model) {
    o clause = o.h();
    clause.a(ID.b(model.getUserId()));
    return clause;
  }
}
