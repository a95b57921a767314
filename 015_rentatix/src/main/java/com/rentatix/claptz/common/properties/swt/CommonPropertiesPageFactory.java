/*
 * Builds a settings page for a context by having a subclass create it, then running the inherited
 * init step on it before handing it back. The reported object class is always Object.
 */
package com.rentatix.claptz.common.properties.swt;

import com.rentatix.claptz.common.properties.IPropertiesPageFactory;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.ISettingsPage;
import com.rentatix.claptz.common.settings.swt.CommonSettingsPage;
import com.rentatix.claptz.common.settings.ui.CommonSettingsPageFactory;

import de.obvara.tools.reflect.ObjectCreationException;

public abstract class CommonPropertiesPageFactory extends CommonSettingsPageFactory
        implements IPropertiesPageFactory {

	protected abstract CommonSettingsPage basicCreatePropertiesPage(
	        ISettingsContext context) throws ObjectCreationException;

	@SuppressWarnings({ "rawtypes" })
	public ISettingsPage createSettingsPage(ISettingsContext context)
	        throws ObjectCreationException {
		// The subclass builds the page, and init from the base factory runs on it before any
		// caller sees it.
		CommonSettingsPage page = basicCreatePropertiesPage(context);
		init(page);
		return page;
	}

	public Class getObjectClass() {
		return Object.class;
	}

}
