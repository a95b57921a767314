package de.obvara.web.service.server.converter;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;

/**
 * Convert a value to an object
 * 
 * 
 */
public class SoapResultFromObjectConverter implements
		IConverter<Object, Object> {

	@Override
	public Object convert(Object arg) throws ConversionException {
		// Values pass through unchanged; this is the Object fallback for SoapResult targets.
		return arg;
	}

	public Class<?> getSourceType() {
		return Object.class;
	}

	public Class<?> getTargetType() {
		return SoapResult.class;
	}

}
