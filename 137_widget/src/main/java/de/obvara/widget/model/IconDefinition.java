package de.obvara.widget.model;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.lang.ICopyDeep;

/**
 * The icon of a widget: a descriptor (the icon name) and an optional css style.
 */
public class IconDefinition implements IElementConfigurable, IElementSerializable, ICopyDeep {

	public static final String ATTR_CSS = "css";

	public static final String ATTR_DESCRIPTOR = "descriptor";

	/**
	 * A new definition for the icon <code>descriptor</code>.
	 */
	public static IconDefinition create(String descriptor) {
		IconDefinition result = new IconDefinition();
		result.setDescriptor(descriptor);
		return result;
	}

	private String css;

	private String descriptor;

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Both fields are always replaced, and a missing attribute gives null, so reconfiguring
		// clears values set before.
		setDescriptor(element.attributeValue(ATTR_DESCRIPTOR, null));
		setCss(element.attributeValue(ATTR_CSS, null));
	}

	@Override
	public IconDefinition copyDeep() {
		IconDefinition result = new IconDefinition();
		// Only strings are held, so sharing them is a full copy.
		result.css = css;
		result.descriptor = descriptor;
		return result;
	}

	public String getCss() {
		return css;
	}

	public String getDescriptor() {
		return descriptor;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// The descriptor is always written; css is written only when set.
		element.setAttributeValue(ATTR_DESCRIPTOR, descriptor);
		if (css != null) {
			element.setAttributeValue(ATTR_CSS, css);
		}
	}

	public void setCss(String css) {
		this.css = css;
	}

	public void setDescriptor(String descriptor) {
		this.descriptor = descriptor;
	}

	@Override
	public String toString() {
		// String.valueOf gives "null" for a missing descriptor, so this never returns null.
		return String.valueOf(descriptor);
	}
}
