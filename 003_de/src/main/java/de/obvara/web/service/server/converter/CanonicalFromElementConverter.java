package de.obvara.web.service.server.converter;

import de.obvara.tools.converter.Canonical;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;

import org.w3c.dom.Element;

/**
 * Convert a {@link Element} representing a SOAP input value to a
 * {@link Canonical} type.
 * 
 * 
 */
public class CanonicalFromElementConverter implements
		IConverter<Element, String> {

	@Override
	public String convert(Element arg) throws ConversionException {
		// Only the element's text is used; attributes and child structure are dropped.
		return arg.getTextContent();
	}

	public Class<Element> getSourceType() {
		return Element.class;
	}

	/**
	 * This reports Canonical as the target although convert returns a String, so the registry key
	 * differs from the actual result type.
	 */
	public Class<Canonical> getTargetType() {
		return Canonical.class;
	}

}
