package de.obvara.pdf.layout.html.model;

/**
 * Default height of a table cell: the height of its row.
 * 
 */
public class ColumnDefaultHeightFunctor extends ExtensionFunctor {

	/**
	 * Shared stateless instance; the private constructor allows no others.
	 */
	public static final ColumnDefaultHeightFunctor UNIQUE = new ColumnDefaultHeightFunctor();

	private ColumnDefaultHeightFunctor() {
	}

	@Override
	public float getTotalExtension(Extension extension) {
		// this is for elements located in a column (td and th).
		TableCell cell = (TableCell) extension.getElement();
		return cell.getRow().getHeight();
	}

	@Override
	public boolean mayBeContainer(Extension extension) {
		return true;
	}

}
