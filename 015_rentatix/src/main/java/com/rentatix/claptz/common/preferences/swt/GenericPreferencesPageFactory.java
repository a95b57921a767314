/*
 * Builds settings pages whose concrete class is declared under "page" in the factory element, so
 * any CommonSettingsPage subclass can be plugged in by declaration.
 */
package com.rentatix.claptz.common.preferences.swt;

import com.rentatix.claptz.common.preferences.IPreferencesPageFactory;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.ISettingsPage;
import com.rentatix.claptz.common.settings.swt.CommonSettingsPage;
import com.rentatix.claptz.common.settings.ui.GenericSettingsPageFactory;

import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Declaratively declare preferences pages.
 * 
 */
public class GenericPreferencesPageFactory extends
		GenericSettingsPageFactory implements IPreferencesPageFactory {

	public GenericPreferencesPageFactory() {
		super();
	}

	public ISettingsPage createSettingsPage(ISettingsContext context)
			throws ObjectCreationException {
		// Instantiates the declared class with this factory's context and the arguments from
		// Args.create(); a creation failure propagates as ObjectCreationException.
		CommonSettingsPage page = ElementTools
				.createObject(getElement(), "page", CommonSettingsPage.class, //$NON-NLS-1$
						getContext(), Args.create());
		// The page gets its settings context before the inherited init runs on it, so init can
		// already see that context.
		page.setSettingsContext(context);
		init(page);

		return page;
	}
}
