/*
 * Base for the header, body and footer: it keeps an ordered list of rows and takes its default
 * extensions from the table. The table's getContentHeight reads the rows in list order.
 */
package de.obvara.pdf.layout.html.model;

import java.util.ArrayList;
import java.util.List;

public abstract class TableSegment extends TableElement {
	private List rows = new ArrayList();

	public TableSegment(Table table) {
		super(table);
		// With a null table, no extension defaults are set.
		if (table != null) {
			getHorizontalExtension().setExtensionFunctor(DelegationExtensionFunctor.UNIQUE);
			// Width is delegated, with the table's own extensions as the defaults.
			getHorizontalExtension().setDefaultExtension(table.getHorizontalExtension());
			getVerticalExtension().setDefaultExtension(table.getVerticalExtension());
		}

	}

	protected void addRow(TableRow row) {
		getRows().add(row);
	}

	public List getRows() {
		return rows;
	}

	public Table getTable() {
		return (Table) getParent();
	}
}
