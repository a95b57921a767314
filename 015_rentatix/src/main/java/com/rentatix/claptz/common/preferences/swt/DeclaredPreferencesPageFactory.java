/*
 * Creates a DeclaredPreferencesPage from this factory's element, titled by the element's label
 * attribute or a fixed placeholder.
 */
package com.rentatix.claptz.common.preferences.swt;

import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.swt.CommonSettingsPage;

import de.obvara.tools.reflect.ObjectCreationException;

public class DeclaredPreferencesPageFactory extends CommonPreferencesPageFactory {

	public DeclaredPreferencesPageFactory() {
		super();
	}

	@Override
	protected CommonSettingsPage basicCreatePreferencesPage(
			ISettingsContext context) throws ObjectCreationException {
		String label = getElement().attributeValue("label", null); //$NON-NLS-1$
		// A missing label, or one that is blank after trim such as "  ", is replaced by the
		// placeholder text.
		if (label == null || label.trim().equals("")) { //$NON-NLS-1$
			label = "Please specifiy a pagefactory label"; //$NON-NLS-1$
		}
		return new DeclaredPreferencesPage(label, getElement());
	}

}
