/*
 * Creates properties pages from the "template" child element of the factory's configuration, for
 * editors that the inherited accept check admits.
 */
package de.obvara.app.properties.common;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

public class GenericPropertiesPageFactory extends CommonPropertiesPageFactory {

	private IElement template;

	protected Object basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		IPropertiesEditor activity = (IPropertiesEditor) args.get("activity");
		// A rejected editor yields null instead of an error, while a failed object class
		// resolution or a missing template throws.
		if (!accept(activity)) {
			return null;
		}
		if (getObjectClassException() != null) {
			throw getObjectClassException();
		}
		IElement template = getTemplate();
		if (template == null) {
			throw new ObjectCreationException("template missing");
		}
		// The page is instantiated from the template with empty arguments, then bound to the
		// editor, which for this base class refreshes its view.
		CommonPropertiesPage page = ElementTools
				.createObject(template, CommonPropertiesPage.class,
						getContext(args), Args.create());
		page.setActivity(activity);
		return page;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		setTemplate(element.element("template"));
	}

	@Override
	protected String getDefaultId() {
		// The template's class attribute becomes the default id, so factories for different page
		// classes get distinct ids.
		if (getTemplate() != null) {
			return ElementTools.getString(getTemplate(),
					"class", null);
		}
		return super.getDefaultId();
	}

	public IElement getTemplate() {
		return template;
	}

	public void setTemplate(IElement template) {
		this.template = template;
	}
}
