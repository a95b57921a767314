package de.obvara.tools.table;

/**
 * A record (row) of a table: values by column name (or path).
 */
public interface ITableRecord {

	/**
	 * The value at <code>path</code>, <code>defaultValue</code> if none.
	 */
	public Object get(String path, Object defaultValue);

	/**
	 * Sets the value at <code>path</code>.
	 */
	public void put(String path, Object value);
}
