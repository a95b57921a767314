/*
 * Container that creates an SWT Composite with a GridLayout of the configured column count. The
 * Composite fills its cell and grows in both directions inside the parent's composite, and child
 * widgets place themselves in it with their own GridData.
 */
package com.rentatix.claptz.ui.widgets.swt;

import com.rentatix.claptz.ui.widgets.CommonContainer;

import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class Grid extends CommonContainer {

	private int columnCount;

	@Override
	protected void basicCreateControl() {
		Composite control = new Composite(getParentComposite(), SWT.NONE);
		setImpl(control);
		// Columns are not forced to equal width, and columnCount is passed as given; it stays 0 if
		// setColumnCount is never called.
		GridLayout layout = new GridLayout(getColumnCount(), false);
		SWTTools.configureLayout(layout, false);
		control.setLayout(layout);
		control.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
	}

	public int getColumnCount() {
		return columnCount;
	}

	protected Composite getParentComposite() {
		return (Composite) getParent().getControl();
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

}
