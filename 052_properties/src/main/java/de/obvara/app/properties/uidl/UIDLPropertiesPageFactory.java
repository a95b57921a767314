/*
 * Creates UIDL properties pages for the editors it accepts, copying the uidl and label attributes
 * of its own configuration into each page. The uidl attribute also serves as the factory's default
 * id.
 */
package de.obvara.app.properties.uidl;

import de.obvara.app.properties.common.CommonPropertiesPageFactory;
import de.obvara.app.properties.common.IPropertiesEditor;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

public class UIDLPropertiesPageFactory extends CommonPropertiesPageFactory {

	/**
	 * Create a new {@link UIDLPropertiesPage}.
	 * 
	 * @return a new {@link UIDLPropertiesPage}, or <code>null</code> if the
	 *         activity is not accepted.
	 */
	protected Object basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// An editor that is not accepted yields null; a stored object-class exception is thrown
		// only for accepted editors.
		IPropertiesEditor activity = (IPropertiesEditor) args.get("activity");
		if (!accept(activity)) {
			return null;
		}
		if (getObjectClassException() != null) {
			throw getObjectClassException();
		}
		// The page is raw-typed, and its uidl name must be set before basicCreateComponent runs,
		// because the locator is created from it.
		UIDLPropertiesPage page = new UIDLPropertiesPage();
		page.setUidlName(getConfiguration().attributeValue("uidl", null));
		page.setLabel(getConfiguration().attributeValue("label", null));
		page.setActivity(activity);
		return page;
	}

	@Override
	public void configure(IElement configuration) throws ConfigurationException {
		super.configure(configuration);
	}

	@Override
	protected String getDefaultId() {
		return getConfiguration().attributeValue("uidl", null);
	}
}
