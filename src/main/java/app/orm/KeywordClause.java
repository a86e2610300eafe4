/*
 * SQL fragment that writes a fixed keyword plus a space in place of a value. Column, field type
 * and value go to SqlFragment with the flag true.
 */
package app.orm;

import com.j256.ormlite.field.FieldType;

import java.sql.SQLException;

public class KeywordClause
  extends SqlFragment
{
  private final String keyword;
  
  public KeywordClause(String columnName, FieldType fieldType, Object value, String keyword)
    throws SQLException
  {
    super(columnName, fieldType, value, true);
    this.keyword = keyword;
  }
  
  @Override
  public void appendTo(StringBuilder sb)
  {
    sb.append(this.keyword);
    sb.append(' ');
  }
}
