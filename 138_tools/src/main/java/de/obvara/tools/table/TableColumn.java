package de.obvara.tools.table;

/**
 * A column of a table type; a column of a view may compute its value with a function.
 */
public class TableColumn implements ITableColumn {

	private TableColumnFunction function;

	private String name;

	public TableColumn() {
		super();
	}

	public TableColumn(String name) {
		super();
		this.name = name;
	}

	/**
	 * The function that computes the value, null to take the value of the same name.
	 */
	public TableColumnFunction getFunction() {
		return function;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * The value of this column for <code>record</code>.
	 */
	public Object getValue(ITableRecord record) {
		// A function takes precedence over the name. Without one the value is read under the name,
		// null if absent.
		if (function != null) {
			return function.apply(record);
		}
		return record.get(name, null);
	}

	public void setFunction(TableColumnFunction function) {
		this.function = function;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// The name, so null for a column created without one.
		return name;
	}
}
