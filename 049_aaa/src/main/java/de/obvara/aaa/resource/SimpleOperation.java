/*
 * An operation named by an id string that may list several ids separated by commas or semicolons,
 * where "*" matches any operation.
 */
package de.obvara.aaa.resource;

import de.obvara.tools.string.StringTools;

import java.util.Objects;

/**
 * A operation to grant operations to users.
 *
 */
public class SimpleOperation extends Operation {

	public static final SimpleOperation ALL = new SimpleOperation("*");

	/**
	 * Null or empty text yields null rather than an operation.
	 */
	public static SimpleOperation parse(String value) {
		if (StringTools.isEmpty(value)) {
			return null;
		}
		return new SimpleOperation(value);
	}

	private final String id;

	public SimpleOperation(String id) {
		super();
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SimpleOperation)) {
			return false;
		}
		return ((SimpleOperation) obj).id.equals(id);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	@Override
	public boolean matches(IOperation operation) {
		if (operation == null) {
			return false;
		}
		// Each listed part is trimmed and compared with the other operation's whole id: "read;
		// write" matches "write" and "read,*" matches anything non-null, but "write" does not
		// match "read,write".
		String[] tmpOperations = getId().split("[,;]");
		for (String tmpOperation : tmpOperations) {
			tmpOperation = tmpOperation.trim();
			if ("*".equals(tmpOperation)) {
				return true;
			}
			if (tmpOperation.equals(operation.getId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return getId();
	}
}
