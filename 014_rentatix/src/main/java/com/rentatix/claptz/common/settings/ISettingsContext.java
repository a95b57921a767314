package com.rentatix.claptz.common.settings;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.List;

/**
 * The settings context being passed between all intermediate pages of the
 * settings view/edit environment.
 * 
 * 
 */
public interface ISettingsContext<T> extends IPresentationSupport,
		IAttributeSupport {

	/**
	 * Add a (sub) page to <code>this</code> context.
	 * 
	 * @param settingsPage
	 *            The page to add.
	 */
	void addPage(ISettingsPage settingsPage);

	/**
	 * Create a child context of <code>this</code> for <code>object</code> and
	 * the context <code>title</code>.
	 * 
	 * @param object
	 *            The object under view/edit
	 * @param title
	 *            The context/page title to display to the user
	 * @return A new child context
	 */
	ISettingsContext<?> createChildContext(Object object, String title);

	/**
	 * 
	 * @return the last active page in this context
	 */
	ISettingsPage getLastActivePage();

	/**
	 * 
	 * @return the target object.
	 */
	T getObject();

	/**
	 * 
	 * @return The list of target objects.
	 */
	List<T> getObjects();

	/**
	 * @return all pages currently registered in <code>this</code> context.
	 */
	List<ISettingsPage> getPages();

	/**
	 * @return <code>true</code> is <code>this</code> context has any advanced
	 *         pages.
	 */
	boolean hasAdvancedSettings();

	/**
	 * @return <code>true</code> if <code>this</code> context is disabled (for
	 *         example ther is no true model to edit)
	 */
	boolean isDisabled();

	/**
	 * @return <code>true</code> if <code>this</code> context is multi edit
	 *         capable
	 */
	boolean isMultiEdit();

	/**
	 * @return <code>true</code> if <code>this</code> is read only
	 */
	boolean isReadOnly();

	/**
	 * @return <code>true</code> if the user has choosen to show advanced
	 *         settings
	 */
	boolean isShowAdvancedSettings();

	/**
	 * Set the last active <code>page</code> in <code>this</code> context.
	 * 
	 * @param page
	 */
	void setLastActivePage(ISettingsPage page);

	/**
	 * Set the callback for the embedding ui element.
	 * 
	 * @param settingsContainer
	 */
	void setSettingsContainer(ISettingsContainer settingsContainer);

	/**
	 * Set if advanced settings should be shown for this context and all
	 * subpages.
	 * 
	 * @param showAdvancedSettings
	 */
	void setShowAdvancedSettings(boolean showAdvancedSettings);
}
