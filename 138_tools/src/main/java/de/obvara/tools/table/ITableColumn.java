package de.obvara.tools.table;

/**
 * A column of a table type.
 */
public interface ITableColumn {

	/**
	 * The name of the column; the values of records are stored under it.
	 */
	public String getName();
}
