package com.rentatix.claptz.common.settings;

import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The interface for factory classes that create settings pages/child contexts.
 * 
 */
public interface ISettingsPageFactory<T> {

	/**
	 * 
	 * @param context
	 *            The context of the page to be created
	 * @return A new page initialized with <code>context</code>
	 * @throws ObjectCreationException
	 */
	public ISettingsPage<T> createSettingsPage(ISettingsContext<T> context)
			throws ObjectCreationException;

	/**
	 * 
	 * @return The id of the page the instances of <code>this</code> will
	 *         create.
	 */
	public String getId();

}
