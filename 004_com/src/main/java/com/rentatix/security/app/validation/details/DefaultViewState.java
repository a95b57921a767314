/*
 * Keeps view-state attributes in an AttributeMap to which each accessor forwards; the accessors
 * are final, so subclasses cannot change how attributes are stored. CommonStateControl fills it
 * with the selected tab label and the checkbox value.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

public class DefaultViewState implements IViewState {

	private final IAttributeSupport attributeSupport = new AttributeMap();

	@Override
	final public Object getAttribute(Object key) {
		return attributeSupport.getAttribute(key);
	}

	@Override
	final public Object removeAttribute(Object key) {
		return attributeSupport.removeAttribute(key);
	}

	@Override
	final public Object setAttribute(Object key, Object value) {
		return attributeSupport.setAttribute(key, value);
	}
}
