package de.obvara.pdf.layout.html.model;

import java.util.Iterator;
import java.util.List;

/**
 * Proportional width of columns. A column width like "2*" is resolved
 * relative to the sum of the proportional units of all proportional columns,
 * applied to the content width of the table.
 * 
 */
public class ColumnProportionalWidthFunctor extends ExtensionFunctor {

	/**
	 * Shared stateless instance; the private constructor allows no others.
	 */
	public static final ColumnProportionalWidthFunctor UNIQUE = new ColumnProportionalWidthFunctor();

	private ColumnProportionalWidthFunctor() {
	}

	@Override
	public float getTotalExtension(Extension extension) {
		// The element must be a TableColumn. Example: columns "1*" and "3*" in a 400 wide table
		// get 100 and 300.
		TableColumn column = (TableColumn) extension.getElement();
		Table table = column.getTable();
		List columns = table.getColumns();
		// sum up all proportional units defined by columns.
		float proportionalLength = 0;
		for (Iterator it = columns.iterator(); it.hasNext();) {
			TableColumn c = (TableColumn) it.next();
			if (c.getHorizontalExtension().getExtensionFunctor() instanceof ColumnProportionalWidthFunctor) {
				// the functors share the same space
				proportionalLength += c.getHorizontalExtension().getExtensionValue();
			}
		}
		// available space of the table
		float space = table.getContentWidth();
		// size is the column's share of the available space
		return (space / proportionalLength) * extension.getExtensionValue();
	}

	@Override
	public boolean mayBeContainer(Extension extension) {
		return true;
	}

}
