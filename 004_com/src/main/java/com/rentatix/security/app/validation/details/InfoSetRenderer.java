/*
 * Additional-info renderer for IInfoSet objects: the tab title is the set's own title and the
 * content is a table-style InfoSetControl. Any other object type fails the casts with a
 * ClassCastException.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IInfoSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class InfoSetRenderer implements IAdditionalInfoRenderer {

	@Override
	public Control createControl(Object info, Composite parent) {
		return new InfoSetControl(parent, (IInfoSet) info, true);
	}

	@Override
	public String getTitle(Object info) {
		return ((IInfoSet) info).getTitle();
	}

}
