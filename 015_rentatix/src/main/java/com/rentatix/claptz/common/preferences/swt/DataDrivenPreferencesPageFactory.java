/*
 * Creates a DataDrivenPreferencesPage from the factory's own element, so the fields declaration
 * must be a child of that element.
 */
package com.rentatix.claptz.common.preferences.swt;

import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.swt.CommonSettingsPage;

import de.obvara.tools.reflect.ObjectCreationException;

public class DataDrivenPreferencesPageFactory extends
		CommonPreferencesPageFactory {
	@Override
	protected CommonSettingsPage basicCreatePreferencesPage(
			ISettingsContext context) throws ObjectCreationException {
		String label = getElement().attributeValue("label", null); //$NON-NLS-1$
		// A missing or blank label gets a fixed placeholder title.
		if (label == null || label.trim().equals("")) { //$NON-NLS-1$
			label = "Please specifiy a pagefactory label"; //$NON-NLS-1$
		}
		return new DataDrivenPreferencesPage(label,
				getElement());
	}
}
