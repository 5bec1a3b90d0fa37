package xyz.velrorix.android.db.entity;

import com.raizlabs.android.dbflow.f.a.o;
import com.raizlabs.android.dbflow.f.a.p;
import com.raizlabs.android.dbflow.f.a.q;
import com.raizlabs.android.dbflow.g.a.g;
import com.raizlabs.android.dbflow.g.a.i;
import com.raizlabs.android.dbflow.g.a.j;

public final class FriendModelAdapter extends com.raizlabs.android.dbflow.g.f {

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> USER_ID = new com.raizlabs.android.dbflow.f.a.a.b_2<>(FriendModel.class, "user_id");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> SYNC_AT = new com.raizlabs.android.dbflow.f.a.a.b_2<>(FriendModel.class, "sync_at");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> FRIENDSHIP_TIME = new com.raizlabs.android.dbflow.f.a.a.b_2<>(FriendModel.class, "friendship_time");

  public static final com.raizlabs.android.dbflow.f.a.a.a_2[] ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.f.a.a.a_2[]{USER_ID,SYNC_AT,FRIENDSHIP_TIME};

  @Override
  public final Class<FriendModel> n() {
    return FriendModel.class;
  }

  @Override
  public final String b() {
    return "`FriendModel`";
  }

  @Override
  public final String h() {
    return "CREATE TABLE IF NOT EXISTS `FriendModel`(`user_id` TEXT, `sync_at` TEXT, `friendship_time` TEXT, PRIMARY KEY(`user_id`))";
  }

  @Override
  public final String j() {
    return "INSERT INTO `FriendModel`(`user_id`,`sync_at`,`friendship_time`) VALUES (?,?,?)";
  }

  @Override
  public final String k() {
    return "UPDATE `FriendModel` SET `user_id`=?,`sync_at`=?,`friendship_time`=? WHERE `user_id`=?";
  }

  @Override
  public final String l() {
    return "DELETE FROM `FriendModel` WHERE `user_id`=?";
  }

  @Override
  public Object a() {
    return newModel();
  }

  @Override
  public void a(g statement, Object object) {
    bindToUpdateStatement(statement, (FriendModel)object);
  }

  @Override
  public void a(g statement, Object object, int i) {
    bindToInsertValues(statement, (FriendModel) object, i);
  }

  @Override
  public void a(j cursor, Object object) {
    loadFromCursor(cursor, (FriendModel)object);
  }

  @Override
  public void b(g statement, Object object) {
    bindToDeleteStatement(statement, (FriendModel)object);
  }

  @Override
  public boolean d(Object object, i databaseWrapper) {
    return exists((FriendModel) object, databaseWrapper);
  }

  @Override
  public o e(Object object) {
    return primaryCondition((FriendModel)object);
  }

  public FriendModelAdapter(com.raizlabs.android.dbflow.config.b_2 databaseDefinition) {
    super(databaseDefinition);
  }

  public final FriendModel newModel() {
    return new FriendModel();
  }

  public final void bindToInsertValues(g statement, FriendModel model,
      int start) {
    statement.b(start + 1, model.getUserId());
    statement.b(start + 2, model.getSyncAt());
    statement.b(start + 3, model.getFriendshipTime());
  }

  public final void bindToUpdateStatement(g statement, FriendModel model) {
    statement.b(1, model.getUserId());
    statement.b(2, model.getSyncAt());
    statement.b(3, model.getFriendshipTime());
    // value for the WHERE clause
    statement.b(4, model.getUserId());
  }

  public final void bindToDeleteStatement(g statement, FriendModel model) {
    statement.b(1, model.getUserId());
  }

  public final void loadFromCursor(j cursor, FriendModel model) {
    model.setUserId(cursor.a("user_id"));
    model.setSyncAt(cursor.a("sync_at"));
    model.setFriendshipTime(cursor.a("friendship_time"));
  }

  public final boolean exists(FriendModel model, i databaseWrapper) {
    return q.b().a(FriendModel.class).a(new p[]{primaryCondition(model)}).c(databaseWrapper);
  }

  public final o primaryCondition(FriendModel model) {
    o clause = o.h();
    clause.a(USER_ID.b(model.getUserId()));
    return clause;
  }
}
