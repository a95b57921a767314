package de.obvara.pdf.layout.html.model;

/**
 * Default width of a table cell: the width of its column.
 * 
 */
public class ColumnDefaultWidthFunctor extends ExtensionFunctor {

	/**
	 * Shared stateless instance; the private constructor allows no others.
	 */
	public static final ColumnDefaultWidthFunctor UNIQUE = new ColumnDefaultWidthFunctor();

	private ColumnDefaultWidthFunctor() {
	}

	@Override
	public float getTotalExtension(Extension extension) {
		// this is for elements located in a column (td and th).
		TableCell cell = (TableCell) extension.getElement();
		return cell.getColumnWidth();
	}

	@Override
	public boolean mayBeContainer(Extension extension) {
		return true;
	}

}
