/*
 * Creates a UIDLPreferencesPage for a settings context. It takes the UIDL name and label from the
 * factory's configured element and then runs the shared initialisation.
 */
package com.rentatix.claptz.common.preferences.uidl;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPageFactory;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.swt.CommonSettingsPage;

import de.obvara.tools.reflect.ObjectCreationException;

public class UIDLPreferencesPageFactory extends CommonPreferencesPageFactory {

	@Override
	protected CommonSettingsPage basicCreatePreferencesPage(ISettingsContext context) throws ObjectCreationException {
		UIDLPreferencesPage preferences = new UIDLPreferencesPage();
		// Missing attributes leave null. If configure is later called with an element that lacks a
		// uidl attribute, this name is kept.
		preferences.setUidlName(getElement().attributeValue("uidl", null));
		preferences.setLabel(getElement().attributeValue("label", null));

		preferences.setSettingsContext(context);
		init(preferences);

		return preferences;
	}

}
