/*
 * Builds properties pages from a configuration element, adding a multiedit flag and an accepted
 * object class that is resolved lazily from "objectclass" and falls back to Object. A failure to
 * resolve that class is remembered and rethrown at page creation, so the factory still accepts
 * objects but cannot build pages.
 */
package com.rentatix.claptz.common.properties.ui;

import com.rentatix.claptz.common.properties.IPropertiesPageFactory;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.ISettingsPage;
import com.rentatix.claptz.common.settings.ui.CommonSettingsPage;
import com.rentatix.claptz.common.settings.ui.GenericSettingsPageFactory;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

public class GenericPropertiesPageFactory extends GenericSettingsPageFactory
		implements IPropertiesPageFactory {

	/**
	 * Stays null until getObjectClass resolves it or setObjectClass assigns it.
	 */
	private Class objectClass;

	private ObjectCreationException objectClassException;

	private boolean multiEdit = false;

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		multiEdit = ElementTools
				.getBoolean(element, "multiedit", false);
	}

	@Override
	public ISettingsPage createSettingsPage(ISettingsContext settingsContext)
			throws ObjectCreationException {
		// This is set only after getObjectClass has run, and PropertiesTools.accept calls it
		// before page creation.
		if (this.getObjectClassException() != null) {
			throw this.getObjectClassException();
		}
		// The page comes from the element's "page" entry, is then bound to the context and passed
		// to init.
		CommonSettingsPage propertiesPage = ElementTools
				.createObject(getElement(), "page", CommonSettingsPage.class,
						getContext(), Args.create());
		propertiesPage.setSettingsContext(settingsContext);
		init(propertiesPage);
		return propertiesPage;
	}

	public Class getObjectClass() {
		// With no class or a failed lookup, Object.class is cached, so every object matches and
		// resolution is not retried.
		if (objectClass == null) {
			try {
				objectClass = ElementTools.createClass(getElement(),
						"objectclass", Object.class, getContext());
				if (objectClass == null) {
					objectClass = Object.class;
				}
			} catch (ObjectCreationException e) {
				objectClassException = e;
				objectClass = Object.class;
			}
		}
		return objectClass;
	}

	public ObjectCreationException getObjectClassException() {
		return objectClassException;
	}

	public boolean isMultiEdit() {
		return multiEdit;
	}

	public void setMultiEdit(boolean multiEdit) {
		this.multiEdit = multiEdit;
	}

	/**
	 * Passing null makes the next getObjectClass resolve the class again from the element.
	 */
	public void setObjectClass(Class objectClass) {
		this.objectClass = objectClass;
	}
}
