/*
 * Holds the table's footer rows and registers itself as the table's footer when constructed, so
 * the table's footer field points to this instance.
 */
package de.obvara.pdf.layout.html.model;

public class TableFooter extends TableSegment {
	public TableFooter(Table parent) {
		super(parent);
		parent.setFooter(this);
	}

	@Override
	public Object accept(ITableVisitor visitor) throws Exception {
		return visitor.visitFromTableFooter(this);
	}
}
