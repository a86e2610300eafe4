/*
 * Immutable record of a column name and sort direction. The only constructor leaves alias and args
 * null, so their getters return null.
 */
package app.orm;

public class ColumnSpec {
	private final String columnName;
	private final boolean ascending;
	private final com.j256.ormlite.stmt.ArgumentHolder[] args;
	private final String alias;

	public ColumnSpec(String columnName, boolean ascending) {
		this.columnName = columnName;
		this.ascending = ascending;
		this.alias = null;
		this.args = null;
	}

	public String getColumnName() {
		return this.columnName;
	}

	public com.j256.ormlite.stmt.ArgumentHolder[] getArgs() {
		return this.args;
	}

	public String getAlias() {
		return this.alias;
	}

	public boolean isAscending() {
		return this.ascending;
	}
}
