/*
 * Builds preference pages as a template method: a subclass creates the page for a context, and
 * createSettingsPage then runs the inherited init on it before returning it, so every page from
 * this factory goes through the same initialization.
 */
package com.rentatix.claptz.common.preferences.swt;

import com.rentatix.claptz.common.preferences.IPreferencesPageFactory;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.ISettingsPage;
import com.rentatix.claptz.common.settings.swt.CommonSettingsPage;
import com.rentatix.claptz.common.settings.ui.CommonSettingsPageFactory;

import de.obvara.tools.reflect.ObjectCreationException;

public abstract class CommonPreferencesPageFactory extends
		CommonSettingsPageFactory implements IPreferencesPageFactory {

	abstract protected CommonSettingsPage basicCreatePreferencesPage(ISettingsContext context)
			throws ObjectCreationException;

	@Override
	public ISettingsPage createSettingsPage(ISettingsContext context)
			throws ObjectCreationException {
		CommonSettingsPage page = basicCreatePreferencesPage(context);
		init(page);
		return page;
	}
}
