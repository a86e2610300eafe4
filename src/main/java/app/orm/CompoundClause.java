/*
 * Renders a parenthesised clause that joins a left operand, an optional right operand set later
 * through setRight, and any further operands, using one separator string.
 */
package app.orm;

import java.sql.SQLException;
import java.util.List;

public class CompoundClause
  implements SqlAppender, SettableClause
{
  private final SqlAppender left;
  private SqlAppender right;
  private final SqlAppender[] rest = null;
  private final int startIndex = 0;
  private final String separator;
  
  public CompoundClause(SqlAppender left, String separator)
  {
    this.left = left;
    this.right = null;
    this.separator = separator;
  }
  
  @Override
  public void setRight(SqlAppender right)
  {
    this.right = right;
  }
  
  @Override
  public void appendSql(com.j256.ormlite.db.DatabaseType dbType, String tableName, StringBuilder sb, List<com.j256.ormlite.stmt.ArgumentHolder> args)
    throws SQLException
  {
    // With separator "AND" and both operands set, the output is "(" + left's SQL + "AND " +
    // right's SQL + ") ". The left operand must be non-null, and the rest loop is skipped while
    // rest is null.
    sb.append('(');
    this.left.appendSql(dbType, tableName, sb, args);
    if (this.right != null)
    {
      sb.append(this.separator);
      sb.append(' ');
      this.right.appendSql(dbType, tableName, sb, args);
    }
    if (this.rest != null) {
      for (int i = this.startIndex; i < this.rest.length; i++)
      {
        sb.append(this.separator);
        sb.append(' ');
        this.rest[i].appendSql(dbType, tableName, sb, args);
      }
    }
    sb.append(") ");
  }
}
