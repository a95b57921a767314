/*
 * Contract for an editor over one object or a list of objects and the pages that present them. It
 * combines an activity and a promise typed by Integer with presentation support. It also exposes
 * the page list, the default and last active page, and read-only, modal and show-advanced
 * switches.
 */
package de.obvara.app.properties.common;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.concurrent.IPromise;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.List;

/**
 * An editor / viewer for the properties of a certain object(s).
 * 
 */
public interface IPropertiesEditor<M> extends IActivity<Integer>,
		IPromise<Integer>, IPresentationSupport {

	public static final int OK = 0;
	public static final int CANCEL = 1;
	public static final int NO_PROPERTIES = -1;

	public void addPage(IPropertiesPage page);

	public void apply();

	public IPropertiesEditor<?> createChildEditor(Object object, String title);

	IPropertiesPage getDefaultPage();

	public IPropertiesPage getLastActivePage();

	public M getObject();

	public List<M> getObjects();

	public List<IPropertiesPage> getPages();

	public boolean isModal();

	public boolean isReadOnly();

	/**
	 * PropertiesEditor keeps this in a static field, so there one value is shared by all its
	 * instances.
	 */
	public boolean isShowAdvanced();

	public void setLastActivePage(IPropertiesPage lastActivePage);

	public void setModal(boolean modal);

	public void setReadOnly(boolean readOnly);

	public void setShowAdvanced(boolean showAdvanced);

}
