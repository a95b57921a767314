/*
 * A table column that appends itself to its table's column list when constructed, which is how
 * Table.getColumn grows; its default border is the table's border.
 */
package de.obvara.pdf.layout.html.model;

public class TableColumn extends TableElement {

	public TableColumn(Table table) {
		super(table);
		table.getColumns().add(this);
	}

	@Override
	public Object accept(ITableVisitor visitor) throws Exception {
		// Visitors are never dispatched for columns; this returns null without calling the
		// visitor.
		return null;
	}

	@Override
	protected HtmlBorder getDefaultBorder() {
		return getTable().getBorder();
	}

	protected Table getTable() {
		return (Table) getParent();
	}

}
