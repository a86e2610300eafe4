/*
 * Name with an optional prefix. of() builds one with a null prefix, and toString gives the name,
 * or the prefix when the name is null.
 */
package app.orm;

public class QualifiedName {
	private final String prefix;
	private final String name;

	private QualifiedName(String prefix, String name) {
		this.prefix = prefix;
		this.name = name;
	}

	public static QualifiedName of(String name) {
		return new QualifiedName(null, name);
	}

	public String getPrefix() {
		return this.prefix;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		return this.name != null ? this.name : this.prefix;
	}
}
