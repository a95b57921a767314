/*
 * A dialog that shows settings pages for a context and passes all its arguments unchanged to the
 * settings dialog.
 */
package com.rentatix.claptz.common.properties.swt;

import com.rentatix.claptz.common.properties.IPropertiesDialog;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.swt.SettingsDialog;

import de.obvara.app.activity.common.IComponent;

import java.awt.HeadlessException;

public class PropertiesDialog extends SettingsDialog implements
        IPropertiesDialog {

	public PropertiesDialog(IComponent parentComponent,
	        ISettingsContext<?> context) throws HeadlessException {
		// Passes cancel as true, so the two-argument form behaves like the three-argument one with
		// that option enabled.
		this(parentComponent, context, true);
	}

	public PropertiesDialog(IComponent parentComponent,
	        ISettingsContext<?> context, boolean cancel)
	        throws HeadlessException {
		super(parentComponent, context, cancel);
	}

}
