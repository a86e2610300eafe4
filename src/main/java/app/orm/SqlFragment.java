package app.orm;

import com.j256.ormlite.field.FieldType;

import java.sql.SQLException;

/**
 * A piece of a where clause on one column: the column, its field type and the value it is compared
 * with. Subclasses write their operation.
 */
public abstract class SqlFragment
{
  protected final String columnName;
  protected final FieldType fieldType;
  protected final Object value;
  protected final boolean isComparison;

  protected SqlFragment(String columnName, FieldType fieldType, Object value, boolean isComparison)
    throws SQLException
  {
    this.columnName = columnName;
    this.fieldType = fieldType;
    this.value = value;
    this.isComparison = isComparison;
  }

  /**
   * Writes this fragment's operation to sb.
   */
  public abstract void appendTo(StringBuilder sb);
}
