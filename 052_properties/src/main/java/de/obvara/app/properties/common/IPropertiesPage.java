package de.obvara.app.properties.common;

import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.ui.IComponentProvider;

/**
 * A single page of a properties editor, which also supplies its own UI component. M is the edited
 * object type, C the container and T the component type.
 */
public interface IPropertiesPage<M, C, T> extends IPresentationSupport, IComponentProvider<C, T> {

	/**
	 * apply, cancel and commit return whether the step succeeded.
	 */
	public boolean apply();

	public boolean cancel();

	public boolean commit();

	public IPropertiesEditor<M> getActivity();

	public IPropertiesEditor<?> getChildEditor();

	public String getId();

	public String getParentId();

	public boolean isAdvanced();

	/**
	 * indicates whether this page wants to be the default page on showing up.
	 */
	public boolean isDefault();

	public boolean isInlineChildren();

	public boolean isVisible();

	public void setActivity(IPropertiesEditor<M> activity);

	public void setVisible(boolean visible);

	/**
	 * indicates whether this page can act as a provider for the editor
	 * 
	 * @param activity
	 */
	public boolean supports(IPropertiesEditor<M> activity);
}
