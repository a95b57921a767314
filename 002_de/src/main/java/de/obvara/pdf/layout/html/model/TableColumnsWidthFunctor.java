/*
 * Gives a table its content width as the sum of its columns' widths, so columns of 10 and 20 give
 * 30; Table's constructor installs this one shared instance.
 */
package de.obvara.pdf.layout.html.model;

import java.util.List;

public class TableColumnsWidthFunctor extends ExtensionFunctor {
	public final static TableColumnsWidthFunctor UNIQUE = new TableColumnsWidthFunctor();

	@Override
	public float getContentExtension(Extension extension) {
		float width = 0;
		// Assumes the extension belongs to a Table; any other element makes the cast throw
		// ClassCastException.
		for (TableColumn column : (List<TableColumn>) ((Table) extension.getElement()).getColumns())
			width += column.getWidth();
		return width;
	}

	@Override
	public boolean mayBeContainer(Extension extension) {
		// Always false, so a table is never reported as a container for this extension.
		return false;
	}

}
