package xyz.velrorix.android.db.entity;

import com.raizlabs.android.dbflow.f.a.o;
import com.raizlabs.android.dbflow.f.a.p;
import com.raizlabs.android.dbflow.f.a.q;
import com.raizlabs.android.dbflow.g.a.g;
import com.raizlabs.android.dbflow.g.a.i;
import com.raizlabs.android.dbflow.g.a.j;

public final class PendingMomentModelAdapter extends com.raizlabs.android.dbflow.g.f {

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> UUID = new com.raizlabs.android.dbflow.f.a.a.b_2<>(PendingMomentModel.class, "uuid");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> TYPE = new com.raizlabs.android.dbflow.f.a.a.b_2<>(PendingMomentModel.class, "type");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> CONTENT = new com.raizlabs.android.dbflow.f.a.a.b_2<>(PendingMomentModel.class, "content");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<String> LOCAL_PATH = new com.raizlabs.android.dbflow.f.a.a.b_2<>(PendingMomentModel.class, "localPath");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<Integer> STATUS = new com.raizlabs.android.dbflow.f.a.a.b_2<>(PendingMomentModel.class, "status");

  public static final com.raizlabs.android.dbflow.f.a.a.b_2<Long> CREATE_AT = new com.raizlabs.android.dbflow.f.a.a.b_2<>(PendingMomentModel.class, "createAt");

  public static final com.raizlabs.android.dbflow.f.a.a.a_2[] ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.f.a.a.a_2[]{UUID,TYPE,CONTENT,LOCAL_PATH,STATUS,CREATE_AT};

  @Override
  public final Class<PendingMomentModel> n() {
    return PendingMomentModel.class;
  }

  @Override
  public final String b() {
    return "`PendingMomentModel`";
  }

  @Override
  public final String h() {
    return "CREATE TABLE IF NOT EXISTS `PendingMomentModel`(`uuid` TEXT, `type` TEXT, `content` TEXT, `localPath` TEXT, `status` INTEGER, `createAt` INTEGER, PRIMARY KEY(`uuid`))";
  }

  @Override
  public final String j() {
    return "INSERT INTO `PendingMomentModel`(`uuid`,`type`,`content`,`localPath`,`status`,`createAt`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String k() {
    return "UPDATE `PendingMomentModel` SET `uuid`=?,`type`=?,`content`=?,`localPath`=?,`status`=?,`createAt`=? WHERE `uuid`=?";
  }

  @Override
  public final String l() {
    return "DELETE FROM `PendingMomentModel` WHERE `uuid`=?";
  }

  @Override
  public Object a() {
    return newModel();
  }

  @Override
  public void a(g statement, Object object) {
    bindToUpdateStatement(statement, (PendingMomentModel)object);
  }

  @Override
  public void a(g statement, Object object, int i) {
    bindToInsertValues(statement, (PendingMomentModel) object, i);
  }

  @Override
  public void a(j cursor, Object object) {
    loadFromCursor(cursor, (PendingMomentModel)object);
  }

  @Override
  public void b(g statement, Object object) {
    bindToDeleteStatement(statement, (PendingMomentModel)object);
  }

  @Override
  public boolean d(Object object, i databaseWrapper) {
    return exists((PendingMomentModel) object, databaseWrapper);
  }

  @Override
  public o e(Object object) {
    return primaryCondition((PendingMomentModel)object);
  }

  public PendingMomentModelAdapter(com.raizlabs.android.dbflow.config.b_2 databaseDefinition) {
    super(databaseDefinition);
  }

  public final PendingMomentModel newModel() {
    return new PendingMomentModel();
  }

  public final void bindToInsertValues(g statement, PendingMomentModel model,
      int start) {
    statement.b(start + 1, model.getUuid());
    statement.b(start + 2, model.getType());
    statement.b(start + 3, model.getContent());
    statement.b(start + 4, model.getLocalPath());
    statement.a(start + 5, model.getStatus());
    statement.a(start + 6, model.getCreateAt());
  }

  public final void bindToUpdateStatement(g statement, PendingMomentModel model) {
    statement.b(1, model.getUuid());
    statement.b(2, model.getType());
    statement.b(3, model.getContent());
    statement.b(4, model.getLocalPath());
    statement.a(5, model.getStatus());
    statement.a(6, model.getCreateAt());
    // value for the WHERE clause
    statement.b(7, model.getUuid());
  }

  public final void bindToDeleteStatement(g statement, PendingMomentModel model) {
    statement.b(1, model.getUuid());
  }

  public final void loadFromCursor(j cursor, PendingMomentModel model) {
    model.setUuid(cursor.a("uuid"));
    model.setType(cursor.a("type"));
    model.setContent(cursor.a("content"));
    model.setLocalPath(cursor.a("localPath"));
    model.setStatus(cursor.b("status"));
    model.setCreateAt(cursor.c("createAt"));
  }

  public final boolean exists(PendingMomentModel model, i databaseWrapper) {
    return q.b().a(PendingMomentModel.class).a(new p[]{primaryCondition(model)}).c(databaseWrapper);
  }

  public final o primaryCondition(PendingMomentModel model) {
    o clause = o.h();
    clause.a(UUID.b(model.getUuid()));
    return clause;
  }
}
