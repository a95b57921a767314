/*
 * Renders one additional info object into a tab: getTitle gives the tab label and createControl
 * fills the tab composite.
 */
package com.rentatix.security.app.validation.details;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IAdditionalInfoRenderer {
	public Control createControl(Object info, Composite parent);

	public String getTitle(Object info);
}
