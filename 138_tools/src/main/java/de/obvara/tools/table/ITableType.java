package de.obvara.tools.table;

import java.util.List;

/**
 * The type of the records of a table: its id and columns.
 */
public interface ITableType {

	/**
	 * A new, empty record of this type.
	 */
	public ITableRecord createRecord();

	/**
	 * The columns, in order.
	 */
	public List<ITableColumn> getColumns();

	/**
	 * The id of the type; a view step copies it from the type it is opened with.
	 */
	public String getId();
}
