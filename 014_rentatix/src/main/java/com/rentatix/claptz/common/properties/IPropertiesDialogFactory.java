package com.rentatix.claptz.common.properties;

import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.app.activity.common.IComponent;

/**
 * Looked up by PropertiesTools under the bean name "propertiesdialog.factory"; each call is
 * expected to return a new dialog.
 */
public interface IPropertiesDialogFactory {

	/**
	 * Create a properties dialog to view/edit <code>settingsContext</code>.
	 * 
	 * @param parent
	 *            the parent component
	 * @param settingsContext
	 *            The settings to view/edit
	 * @param modalApplication
	 *            <code>true</code> if application modal should be applied
	 * @return a new properties dialog instance initialized with a
	 *         <code>settingsContext</code>.
	 */
	public IPropertiesDialog createPropertiesDialog(IComponent parent,
			ISettingsContext settingsContext, boolean modalApplication);

}
