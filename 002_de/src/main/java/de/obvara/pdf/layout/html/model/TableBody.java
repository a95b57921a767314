/*
 * Holds the table's body rows and registers itself as the table's body when constructed; the
 * table's isEmpty depends only on this segment.
 */
package de.obvara.pdf.layout.html.model;

public class TableBody extends TableSegment {

	public TableBody(Table table) {
		super(table);
		table.setBody(this);
	}

	@Override
	public Object accept(ITableVisitor visitor) throws Exception {
		return visitor.visitFromTableBody(this);
	}

	public boolean isEmpty() {
		return getRows().isEmpty();
	}
}
