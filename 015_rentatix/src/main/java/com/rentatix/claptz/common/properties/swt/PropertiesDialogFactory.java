/*
 * Creates a new properties dialog on each call and passes the parent, context and cancel flag
 * straight to its constructor. It caches no instances.
 */
package com.rentatix.claptz.common.properties.swt;

import com.rentatix.claptz.common.properties.IPropertiesDialog;
import com.rentatix.claptz.common.properties.IPropertiesDialogFactory;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.app.activity.common.IComponent;

public class PropertiesDialogFactory implements IPropertiesDialogFactory {

	public IPropertiesDialog createPropertiesDialog(
	        IComponent parentComponent, ISettingsContext context,
	        boolean cancel) {
		return new PropertiesDialog(parentComponent, context, cancel);
	}

}
