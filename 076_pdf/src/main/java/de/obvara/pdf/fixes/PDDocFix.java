package de.obvara.pdf.fixes;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

/**
 * The base of fixes that repair a whole {@link PDDocument} (the damaged
 * object). The caller hands over what to repair as attributes (e.g. the
 * fonts or annotations found damaged).
 */
public abstract class PDDocFix extends Fix implements IAttributeSupport {

	/**
	 * Holds what the caller hands over; each fix has its own map.
	 */
	private final AttributeMap attributes = new AttributeMap();

	protected PDDocFix(Object owner, PDDocument doc) {
		super(owner, doc);
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * The document to fix.
	 */
	public PDDocument getPDDoc() {
		// The cast relies on the constructor passing the PDDocument to Fix as the damaged object.
		return (PDDocument) getDamaged();
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}
}
