package de.obvara.tools.table;

/**
 * A column whose value is read from the record: the content is the name (path) of the value.
 */
public class TableColumnResolverFunction extends TableColumnFunction {

	public TableColumnResolverFunction() {
		super();
	}

	@Override
	public Object apply(ITableRecord record) {
		String path = getContent();
		// Null or empty content gives null instead of reading the record at an empty path.
		if (path == null || path.isEmpty()) {
			return null;
		}
		return record.get(path, null);
	}
}
