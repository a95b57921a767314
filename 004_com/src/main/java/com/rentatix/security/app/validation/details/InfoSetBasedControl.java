/*
 * Composite holding a single InfoSetControl that fills it and shows the set returned by the
 * subclass's createInfoSet. The constructor builds nothing; subclasses call initialize once they
 * are ready, and isTableStyle chooses the table layout over the default label grid.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class InfoSetBasedControl extends Composite {

	protected InfoSetBasedControl(Composite parent, int style) {
		super(parent, style);
	}

	protected void initialize() {
		GridLayout grid = new GridLayout();
		SWTTools.configureLayout(grid, false);
		setLayout(grid);
		IInfoSet infoSet = createInfoSet();
		new InfoSetControl(this, infoSet, isTableStyle()).setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));
	}

	protected abstract IInfoSet createInfoSet();

	protected boolean isTableStyle() {
		return false;
	}
}
