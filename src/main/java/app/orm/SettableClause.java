/*
 * Clause whose right-hand operand is supplied after construction through setRight.
 */
package app.orm;

public abstract interface SettableClause
  extends SqlAppender
{
  public abstract void setRight(SqlAppender right);
}
