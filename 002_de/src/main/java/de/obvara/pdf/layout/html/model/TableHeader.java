/*
 * Holds the table's header rows and registers itself as the table's header when constructed, so
 * the table's header field points to this instance.
 */
package de.obvara.pdf.layout.html.model;

public class TableHeader extends TableSegment {
	public TableHeader(Table table) {
		super(table);
		table.setHeader(this);
	}

	@Override
	public Object accept(ITableVisitor visitor) throws Exception {
		return visitor.visitFromTableHeader(this);
	}
}
