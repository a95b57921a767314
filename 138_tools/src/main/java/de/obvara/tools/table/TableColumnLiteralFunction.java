package de.obvara.tools.table;

/**
 * A column of constant value: the content.
 */
public class TableColumnLiteralFunction extends TableColumnFunction {

	public TableColumnLiteralFunction() {
		super();
	}

	@Override
	public Object apply(ITableRecord record) {
		// The record is ignored, so every record gets the same content, which may be null.
		return getContent();
	}
}
