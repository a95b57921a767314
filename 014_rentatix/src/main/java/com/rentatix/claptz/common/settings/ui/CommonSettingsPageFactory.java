package com.rentatix.claptz.common.settings.ui;

import com.rentatix.claptz.common.settings.ISettingsPageFactory;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.IClassLoaderSupport;

import java.io.IOException;

/**
 * The base of a factory of settings pages declared by an element of an extension: the element
 * gives the id, the parent page, the label, icon and tip and whether the page is advanced or the
 * default page; {@link #init(CommonSettingsPage)} hands these to each page created.
 */
public abstract class CommonSettingsPageFactory implements ISettingsPageFactory,
		IElementConfigurable, IContextSupport {

	private Object context;

	private IElement element;

	private String id;

	private String parentId;

	protected CommonSettingsPageFactory() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		this.element = element;
		id = element.attributeValue("id", null); //$NON-NLS-1$
		parentId = element.attributeValue("parent", null); //$NON-NLS-1$
	}

	/**
	 * The locator of the resource <code>name</code> of the declaring extension: looked up with
	 * the class loader of the context, then relative to the context (for instance the base
	 * directory of the instrument), then with the common locator factory.
	 */
	public ILocator createLocatorGlobal(String name) throws IOException {
		Object context = getContext();
		ClassLoader classLoader = context instanceof IClassLoaderSupport ? ((IClassLoaderSupport) context)
				.getClassLoader() : getClass().getClassLoader();
		return LocatorTools.createLookupFactory(classLoader,
				LocatorTools.createLookupFactory(context, LocatorFactory.get())).createLocator(name);
	}

	@Override
	public Object getContext() {
		return context;
	}

	/**
	 * The id used when the element gives none: the class name of this factory.
	 */
	protected String getDefaultId() {
		return getClass().getName();
	}

	/**
	 * The element this factory was configured from, null if none.
	 */
	public IElement getElement() {
		return element;
	}

	@Override
	public String getId() {
		if (id == null) {
			return getDefaultId();
		}
		return id;
	}

	/**
	 * The id of the page under which the pages of this factory are shown, null for the top.
	 */
	public String getParentId() {
		return parentId;
	}

	/**
	 * Hands the declaration of this factory to <code>page</code>: the factory itself, id and parent,
	 * and the label, icon, tip, advanced and default flags given by the element.
	 */
	protected void init(CommonSettingsPage page) {
		page.setSettingsPageFactory(this);
		page.setId(getId());
		page.setParentId(getParentId());
		if (element == null) {
			return;
		}
		String value = element.attributeValue("label", null); //$NON-NLS-1$
		if (value != null) {
			page.setLabel(value);
		}
		value = element.attributeValue("icon", null); //$NON-NLS-1$
		if (value != null) {
			page.setIconName(value);
		}
		value = element.attributeValue("tip", null); //$NON-NLS-1$
		if (value != null) {
			page.setTip(value);
		}
		page.setAdvanced(ElementTools.getBoolean(element, "advanced", page.isAdvanced())); //$NON-NLS-1$
		page.setDefault(ElementTools.getBoolean(element, "default", page.isDefault())); //$NON-NLS-1$
	}

	@Override
	public void setContext(Object context) {
		this.context = context;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
