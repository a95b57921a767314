package com.rentatix.claptz.common.settings;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.ui.IComponentProvider;

/**
 * The root interface for object settings pages.
 */
public interface ISettingsPage<T> extends IPresentationSupport,
		IComponentProvider<IComponent, IComponent> {

	/**
	 * 
	 * @return the context of <code>this</code> page.
	 */
	public ISettingsContext<?> getChildContext();

	/**
	 * The page id that selects the data model <code>this</code> page presents
	 * in a settings context. A page with <code>null</code> id will be handled
	 * as default page and remain invisible in the content tree. All other
	 * <code>id</code> will result in visible nodes in the content tree.
	 * 
	 * @return The page id to identify <code>this</code> page.
	 */
	public String getId();

	/**
	 * The hierarchy of a set of settings pages are build hierarchically using
	 * <code>parentId</code>s.
	 * 
	 * @return The id of <code>this</code> pages parent page.
	 */
	public String getParentId();

	/**
	 * 
	 * @return the settings context of <code>this</code> page.
	 */
	public ISettingsContext<T> getSettingsContext();

	/**
	 * @return <code>true</code> if this is a advanced settings page.
	 */
	public boolean isAdvanced();

	/**
	 * @return <code>true</code>if this is a "default" page.
	 */
	public boolean isDefault();

	/**
	 * @return <code>true</code> if child nodes in the content tree should be
	 *         displayed as part of <code>this</code> (tab) page. If inline
	 *         children is <code>true</code> there will be no visual content
	 *         tree for the child nodes.
	 */
	public boolean isInlineChildren();

	/**
	 * This is mainly used for editors that should host "default" pages but do
	 * not display visually.
	 * 
	 * @return <code>true</code> if this is a visible settings page.
	 */
	public boolean isVisible();

	/**
	 * 
	 * @param settingsContext
	 *            the context of <code>this</code> page.
	 */
	public void setSettingsContext(ISettingsContext<T> settingsContext);

	/**
	 * Test if <code>this</code> page accepts a settings model represented by
	 * <code>settingsContext</code>.
	 * 
	 * @param settingsContext
	 * @return <code>true</code> if <code>this</code> page supports
	 *         <code>settingsContext</code>
	 */
	public boolean supports(ISettingsContext<T> settingsContext);

}
