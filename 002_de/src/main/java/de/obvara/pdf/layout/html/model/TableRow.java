/*
 * A table row that adds itself to its segment and gives each new cell the next run of table
 * columns, so the position of a cell follows the order in which the cells are built. Its width is
 * delegated rather than computed.
 */
package de.obvara.pdf.layout.html.model;

import java.util.ArrayList;
import java.util.List;

public class TableRow extends TableElement {

	private List cells = new ArrayList();
	/**
	 * Index of the first table column not yet claimed by a cell in this row.
	 */
	private int nextColumn = 0;

	public TableRow(TableSegment segment) {
		super(segment);
		segment.addRow(this);
		getHorizontalExtension().setExtensionFunctor(DelegationExtensionFunctor.UNIQUE);
	}

	@Override
	public Object accept(ITableVisitor visitor) throws Exception {
		return visitor.visitFromTableRow(this);
	}

	protected void addCell(TableCell cell) {
		/**
		 * counting the column cell spans and lay these cells over this columns
		 * of the table
		 */
		for (int i = 0; i < cell.getHSpan(); i++) {
			// Cells with spans 2 then 1 claim columns 0 and 1 and then column 2; getColumn adds
			// any missing columns.
			cell.addColumn(getSegment().getTable().getColumn(nextColumn));
			// Must advance once per spanned column so that the next cell starts after this one.
			nextColumn++;
		}
		getCells().add(cell);
	}

	public List getCells() {
		return cells;
	}

	public TableSegment getSegment() {
		return (TableSegment) getParent();
	}

}
