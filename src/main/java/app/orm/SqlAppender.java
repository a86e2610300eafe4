/*
 * Contract for objects that write their SQL into a shared StringBuilder for a given database type,
 * table name and argument list.
 */
package app.orm;

import java.sql.SQLException;
import java.util.List;

public interface SqlAppender
{
  public abstract void appendSql(com.j256.ormlite.db.DatabaseType dbType, String tableName, StringBuilder sb, List<com.j256.ormlite.stmt.ArgumentHolder> args)
    throws SQLException;
}
