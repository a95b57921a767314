package de.obvara.claptz.impl;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IInstrument;
import de.obvara.tools.infoset.IElement;

import java.util.HashMap;
import java.util.Map;

/**
 * The standard extension: an "extension" element of an instrument descriptor.
 */
public class Extension implements IExtension {

	/**
	 * The attribute naming the extension point.
	 */
	public static final String XA_POINT = "point";

	/**
	 * Guarded by this. A null value removes the key, so getAttribute returns null for absent keys.
	 */
	private final Map<Object, Object> attributes = new HashMap<>();

	private final IElement element;

	private final IInstrument provider;

	public Extension(IInstrument provider, IElement element) {
		super();
		this.provider = provider;
		this.element = element;
	}

	@Override
	public synchronized Object getAttribute(Object key) {
		return attributes.get(key);
	}

	@Override
	public IElement getElement() {
		return element;
	}

	@Override
	public String getExtensionPointId() {
		// Read from the element on each call, so it follows changes to the element.
		return element.attributeValue(XA_POINT, null);
	}

	@Override
	public IInstrument getProvider() {
		return provider;
	}

	@Override
	public synchronized void setAttribute(Object key, Object value) {
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
	}

	@Override
	public String toString() {
		return "extension of '" + provider.getId() + "' to '" + getExtensionPointId() + "'";
	}

}
